Placeholder video segment of the backend stand-in (not a real MPEG-TS).
