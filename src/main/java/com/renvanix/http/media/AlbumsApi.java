/*
 * Fetches the album list with no parameters. AlbumsRequest hands the response to AlbumsLoader,
 * which walks the top-level JSON array itself instead of using JsonUtils, building one
 * AlbumTransportEntity per index into AlbumsResult. The request is declared as a GET without a
 * token.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumsApi {

    public static class AlbumsResult extends ApiResult {
        public final AlbumTransportEntity[] albums;

        public AlbumsResult(AlbumTransportEntity[] albums) {
            this.albums = albums;
        }
    }

    public static class AlbumsLoader extends JsonResultParser<AlbumsResult> {

        public AlbumsLoader(JsonHttpResult result) {
            super(result);
        }

        @Override
        protected AlbumsResult parseBody() throws JSONException {
            JSONArray albumsJson = result.getJsonArray();
            // Sizing the output to the JSON array keeps indexes one to one: an empty array yields
            // a zero-length result, and 3 elements fill albums[0] to albums[2].
            AlbumTransportEntity[] albums = new AlbumTransportEntity[albumsJson.length()];
            for (int i = 0; i < albumsJson.length(); i++) {
                // optJSONObject returns null for an element that is not a JSON object, and that
                // null is passed to the entity constructor rather than skipped, so positions never
                // shift.
                JSONObject albumJson = albumsJson.optJSONObject(i);
                albums[i] = new AlbumTransportEntity(albumJson);
            }
            return new AlbumsResult(albums);
        }
    }


    @HttpConfig(httpMethodType = HttpMethodType.GET, needToken = false)
    public static class AlbumsRequest extends ApiRequest<AlbumsResult> {

        @Override
        protected JsonResultParser<AlbumsResult> createCall(JsonHttpResult result) {
            return new AlbumsLoader(result);
        }

        @Override
        public String getPath() {
            // Fixed path with no id; the request takes no input.
            return "albums";
        }

        @Override
        public void writeTo(Serializer<?> serializer) {

        }
    }
}
