/*
 * Fetches one track by id. TrackRequest builds "track/<id>" and creates a TrackLoader, whose
 * parseBody turns the response's top-level JSON object into a TrackTransportEntity wrapped in
 * TrackResult. The request is declared as a GET without a token.
 */
package com.renvanix.http.media;

import com.renvanix.entity.TrackTransportEntity;
import com.renvanix.http.base.ApiRequest;
import com.renvanix.http.base.ApiResult;
import com.renvanix.http.base.call.JsonResultParser;
import com.renvanix.http.base.response.JsonHttpResult;
import com.renvanix.http.base.serializer.Serializer;
import com.renvanix.http.base.serializer.http.HttpConfig;
import com.renvanix.http.base.serializer.http.HttpMethodType;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackApi {
    public static class TrackResult extends ApiResult {
        public final TrackTransportEntity track;

        public TrackResult(TrackTransportEntity track) {
            this.track = track;
        }
    }

    public static class TrackLoader extends JsonResultParser<TrackResult> {

        public TrackLoader(JsonHttpResult result) {
            super(result);
        }

        @Override
        protected TrackResult parseBody() throws JSONException {
            // Uses the top-level object as the track itself; unlike AlbumLoader there is no
            // "object" field to unwrap.
            JSONObject trackJson = result.getJsonObject();
            return new TrackResult(new TrackTransportEntity(trackJson));
        }
    }


    @HttpConfig(httpMethodType = HttpMethodType.GET, needToken = false)
    public static class TrackRequest extends ApiRequest<TrackResult> {
        private long trackId;

        public TrackRequest(long trackId) {
            this.trackId = trackId;
        }

        @Override
        protected JsonResultParser<TrackResult> createCall(JsonHttpResult result) {
            return new TrackLoader(result);
        }

        @Override
        public String getPath() {
            // e.g. trackId 55 gives "track/55", while version data lives under the plural
            // "tracks/versions".
            return "track/" + trackId;
        }

        /**
         * Empty because the id is already in the path and the request has nothing else to send.
         */
        @Override
        public void writeTo(Serializer<?> serializer) {

        }
    }
}
