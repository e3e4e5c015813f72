/*
 * Fetches one album by id. AlbumRequest builds "album/<id>" and creates an AlbumLoader, which
 * takes the album from the "object" field of the top-level JSON object and wraps the resulting
 * AlbumTransportEntity in AlbumResult. The request is declared as a GET without a token.
 */
package com.renvanix.http.media;

import com.renvanix.entity.AlbumTransportEntity;
import com.renvanix.http.base.ApiRequest;
import com.renvanix.http.base.ApiResult;
import com.renvanix.http.base.call.JsonResultParser;
import com.renvanix.http.base.response.JsonHttpResult;
import com.renvanix.http.base.serializer.Serializer;
import com.renvanix.http.base.serializer.http.HttpConfig;
import com.renvanix.http.base.serializer.http.HttpMethodType;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumApi {
    public static class AlbumResult extends ApiResult {
        public final AlbumTransportEntity album;

        public AlbumResult(AlbumTransportEntity album) {
            this.album = album;
        }
    }

    public static class AlbumLoader extends JsonResultParser<AlbumResult> {

        public AlbumLoader(JsonHttpResult result) {
            super(result);
        }

        @Override
        protected AlbumResult parseBody() throws JSONException {
            // getJSONObject throws JSONException when "object" is missing or not a JSON object, so
            // parseBody fails rather than building an album from nothing; CategoryLoader uses
            // optJSONObject here and does not throw.
            JSONObject albumJson = result.getJsonObject().getJSONObject("object");
            return new AlbumResult(new AlbumTransportEntity(albumJson));
        }
    }


    @HttpConfig(httpMethodType = HttpMethodType.GET, needToken = false)
    public static class AlbumRequest extends ApiRequest<AlbumResult> {
        private long albumId;

        public AlbumRequest(long albumId) {
            this.albumId = albumId;
        }

        @Override
        protected JsonResultParser<AlbumResult> createCall(JsonHttpResult result) {
            return new AlbumLoader(result);
        }

        @Override
        public String getPath() {
            // e.g. albumId 12 gives "album/12".
            return "album/" + albumId;
        }

        /**
         * Nothing to write, because the id is carried in the path.
         */
        @Override
        public void writeTo(Serializer<?> serializer) {

        }
    }
}
