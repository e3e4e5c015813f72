/*
 * Handles the music bus events. Each annotated method reacts to one event type: it reads album and
 * track rows through DAOs, collects `BatchOperation` updates, runs them in one
 * `BaseDao.executeBatch` call, and posts result events such as UPDATE_ALBUMS and UPDATE_TRACKS
 * back on the bus. The purchase paths mark rows bought, set enable to 1 and stamp the bought time.
 * After a successful batch they set a prefs flag and request a download of bought tracks.
 * `updateMusicAlbumsActualIapId` writes actual ids of the form `iapId.N`, where N is the count of
 * unbought tracks; `handleMusicPurchase` matches that form by prefix. The three static DAOs are
 * shared by the fake-buy and background handlers; the other handlers create their own.
 */
package yoga.processor;

import com.data.database.batch.BatchOperation;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.data.database.batch.BaseDao;
import yoga.config.AppSettings;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.HandlerTyped;
import yoga.data.database.music.AlbumDao;
import yoga.data.database.music.AlbumItemDao;
import yoga.data.database.music.TrackDao;
import yoga.data.database.music.TrackItemDao;
import yoga.data.model.music.mapping.AlbumEntity;
import yoga.data.model.music.mapping.TrackEntity;
import yoga.data.model.music.readonly.AlbumItemEntity;
import yoga.data.model.music.readonly.TrackItemEntity;
import app.prefs.SystemPrefs;
import yoga.util.Logger;
import yoga.util.bus.MusicBus;
import yoga.util.data.SkuInfo;

/**
 * Bus subscriber for music events. Handlers run synchronously in whatever thread the bus invokes
 * them on; two of them block it with `Thread.sleep`.
 */
public class MusicProcessor extends HandleProcessor implements HandlerTyped {

    private static final String TAG = MusicProcessor.class.getSimpleName();
    private static final boolean LOG = AppSettings.isDebugBuild;

    /**
     * Shared by `fakeTrackBuy`, `fakeTrackBuy`'s album counterpart and `musicBackgroundChanged`;
     * the other handlers build local DAO instances instead.
     */
    private static final TrackDao mTrackQueryHelper = new TrackDao();
    private static final AlbumDao mAlbumQueryHelper = new AlbumDao();
    private static final TrackItemDao mTrackItemQueryHelper = new TrackItemDao();


    /**
     * Reports `HandleProcessor.MUSIC` as this processor's handler type.
     */
    @Override
    public int getHandlerType() {
        return HandleProcessor.MUSIC;
    }

    /**
     * Responds with the first album, the first of its tracks and the full track list. An empty
     * track list makes `get(0)` throw, and so does a null album at `getId()`; either way the catch
     * posts RESPONSE_FAILURE with an empty bundle.
     */
    @BusEvent.SubscribeOn(type = "FIND_FIRST_TRACK")
    public void findFirstTrack(BusEvent event) {
        try {
            AlbumItemEntity firstAlbum = new AlbumItemDao().findFirstItem();
            List<TrackItemEntity> trackItemList = new TrackItemDao().findAllByAlbumId(firstAlbum.getId());
            TrackItemEntity trackItemEntity = trackItemList.get(0);
            if (AppSettings.isDebugBuild) Logger.debug(TAG, "findFirstTrack firstAlbum=" + firstAlbum + "  trackItemEntity=" + trackItemEntity);

            Bundle res = new Bundle();
            res.putParcelable("album", firstAlbum);
            res.putParcelable("track", trackItemEntity);
            // The list is copied because `putParcelableArrayList` needs an `ArrayList`, while the
            // DAO returns a `List`.
            res.putParcelableArrayList("list", new ArrayList<>(trackItemList));
            Bus.sendResult(new BusEvent("FIND_FIRST_TRACK", res, BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            if (AppSettings.isDebugBuild) Logger.error(TAG, "findFirstTrack e=" + e.getMessage());
            Bus.sendResult(new BusEvent("FIND_FIRST_TRACK", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }

    }

    /**
     * Applies a store purchase for `sku_id` in three passes over the same album list and all
     * tracks, queuing every change into one batch. Pass one handles whole-album ids, pass two
     * handles single-track ids, and pass three handles partial-album ids (`iapId.N`). The
     * isAlbumChanged and isTrackChanged flags then decide which refresh events are posted.
     */
    @BusEvent.SubscribeOn(type = "HANDLE_MUSIC_PURCHASE")
    public void handleMusicPurchase(BusEvent event) {
        try {
            final ArrayList<BatchOperation> operations = new ArrayList<>();
            boolean isAlbumChanged = false;
            boolean isTrackChanged = false;
            final String skuId = event.bundleInput.getString("sku_id");
            boolean notifyOnBuy = event.bundleInput.getBoolean("notify_on_buy");
            final AlbumDao albumQueryHelper = new AlbumDao();
            final TrackDao trackQueryHelper = new TrackDao();
            final TrackItemDao trackItemQueryHelper = new TrackItemDao();
            if (AppSettings.isDebugBuild)
                Logger.debug(TAG, "handleMusicPurchase bought skuId=" + skuId);

            //проходим по всем альбомам
            List<AlbumEntity> albumList = albumQueryHelper.queryAll();
            for (AlbumEntity albumEntity : albumList) {
                // Matches when the album has an actual id and the sku equals either that id or the
                // base iapId, ignoring case. For example, iapId "a1" with actual id "a1.4" matches
                // the sku "a1.4" or "A1". `getIapId()` is only consulted after the actual id is
                // known non-empty.
                if (!TextUtils.isEmpty(albumEntity.getActualIapId())
                        && (albumEntity.getActualIapId().equalsIgnoreCase(skuId)
                        || albumEntity.getIapId().equalsIgnoreCase(skuId))) {
                    //куплен весь альбом: нужно выставить флаг isBought у каждого трека
                    if (AppSettings.isDebugBuild)
                        Logger.debug(TAG, "handleMusicPurchase bought album=" + albumEntity);
                    // The album row is queued, and isAlbumChanged set, only when the album was not
                    // already bought. Its tracks are checked below in both cases.
                    if (!albumEntity.isBought()) {
                        isAlbumChanged = true;

                        //помечаем свойство куплен
                        albumEntity.setBought(true);
                        //добавление в список - обновление в базе данных
                        operations.add(albumQueryHelper.prepareUpdate(albumEntity));

                        if (AppSettings.isDebugBuild)
                            Logger.debug(TAG, "handleMusicPurchase album=" + albumEntity + "  need update into db");

                    }

                    //в альбоме обновляем все входящие треки
                    List<TrackItemEntity> tracksList = trackItemQueryHelper.findAllByAlbumId(albumEntity.getId());
                    for (TrackItemEntity trackItemEntity : tracksList) {
                        // The track item's id is passed straight to `TrackDao.queryById`, so the
                        // item id is used as the track id.
                        TrackEntity entity = trackQueryHelper.queryById(trackItemEntity.getId());
                        // Only unbought tracks are queued, so a repeated purchase event leaves
                        // existing bought times unchanged.
                        if (!entity.isBought()) {
                            if (AppSettings.isDebugBuild)
                                Logger.debug(TAG, "handleMusicPurchase need update track=" + entity + " into db when album was bought");
                            isTrackChanged = true;
                            //помечаем трек как купленный
                            entity.setBought(true);
                            //помечаем трек как разрешенный
                            entity.setEnable(1);
                            //присваиваем время под которым это произошло
                            entity.setBoughtTime(System.currentTimeMillis());
                            //добавление в список на обновление треков в бд
                            operations.add(trackQueryHelper.prepareUpdate(entity));
                        }
                    }

                }
            }

            //проходим по всем трекам, которые совпали по skuId,
            //и помечаем некупленные как купленные
            List<TrackEntity> trackEntities = trackQueryHelper.queryAll();
            // Second pass: any track whose own iapId equals the sku (case-insensitive) and is not
            // yet bought gets the same bought/enabled/time update as in the album pass.
            for (TrackEntity trackEntity : trackEntities) {
                if (!TextUtils.isEmpty(trackEntity.getIapId())
                        && (trackEntity.getIapId().equalsIgnoreCase(skuId)
                        && !trackEntity.isBought())) {
                    if (AppSettings.isDebugBuild)
                        Logger.debug(TAG, "handleMusicPurchase need update track=" + trackEntity + " into db");
                    isTrackChanged = true;
                    //помечаем трек как купленный
                    trackEntity.setBought(true);
                    //помечаем трек как разрешенный
                    trackEntity.setEnable(1);
                    //присваиваем время под которым это произошло
                    trackEntity.setBoughtTime(System.currentTimeMillis());
                    //добавление в список на обновление треков в бд
                    operations.add(trackQueryHelper.prepareUpdate(trackEntity));
                }
            }


            //если куплена часть альбома (skuId вида iapId.N), помечаем весь альбом и его треки как купленные

            for (AlbumEntity entity : albumList) {
                // Third pass for partial-album skus: sku "a1.4" starts with "a1." and so selects
                // the album whose iapId is "a1". An album already matched in pass one through
                // actual id "a1.4" matches here too, so its rows are queued again in the same
                // batch.
                if (!TextUtils.isEmpty(entity.getActualIapId())) {
                    // If skuId is null, this call throws and the catch swallows the whole
                    // purchase.
                    if (skuId.startsWith(entity.getIapId() + ".")) {
                        if (AppSettings.isDebugBuild)
                            Logger.debug(TAG, "handleMusicPurchase bought part of album, albumId=" + entity.getId());
                        //в альбоме обновляем все входящие треки
                        List<TrackItemEntity> tracksList = trackItemQueryHelper.findAllByAlbumId(entity.getId());
                        for (TrackItemEntity trackItemEntity : tracksList) {
                            // Unlike pass one, there is no `isBought` check here. Every track of
                            // the album is queued and has its bought time re-stamped.
                            TrackEntity trackEntity = trackQueryHelper.queryById(trackItemEntity.getId());
                            //помечаем трек как купленный
                            trackEntity.setBought(true);
                            //помечаем трек как разрешенный
                            trackEntity.setEnable(1);
                            //присваиваем время под которым это произошло
                            trackEntity.setBoughtTime(System.currentTimeMillis());
                            //добавление в список на обновление треков в бд
                            operations.add(trackQueryHelper.prepareUpdate(trackEntity));
                            if (AppSettings.isDebugBuild)
                                Logger.debug(TAG, "handleMusicPurchase set bought track with id=" + trackEntity.getId());
                            isTrackChanged = true;
                        }

                        //добавление в список на обновление альбомов в бд
                        entity.setBought(true);
                        // The album is queued without a bought check and without setting
                        // isAlbumChanged. This path therefore posts only UPDATE_TRACKS, and only
                        // when the album has at least one track.
                        operations.add(albumQueryHelper.prepareUpdate(entity));
                    }
                }
            }


            //если хотя бы одна операция в списке добавлена, то мы обновляем данные в базе данных
            if (operations.size() > 0) {
                boolean result = BaseDao.executeBatch(operations);
                if (result) {
                    //пытаемся скачать все треки как только купил пользователь
                    new SystemPrefs(getApplicationContext()).setNeedLoadBoughtTrack(true);
                    MusicBus.downloadBoughtTrack();
                }
            }

            // Blocks the handling thread for 200 ms before the refresh events go out.
            Thread.sleep(200);
            // UPDATE_ALBUMS carries notify_on_buy whenever an album changed.
            if (isAlbumChanged) {
                Bundle response = new Bundle();
                response.putBoolean("notify_on_buy", notifyOnBuy);
                Bus.sendResult(new BusEvent("UPDATE_ALBUMS", response, BusEvent.RESPONSE_SUCCESS));
            }

            if (isTrackChanged) {
                // Calls `MusicBus.updateMusicAlbumsIapId` after track changes. The actual-id
                // handler below derives its ids from bought-track counts, which this purchase just
                // altered.
                MusicBus.updateMusicAlbumsIapId();
                Bundle response = new Bundle();
                // notify_on_buy goes on UPDATE_TRACKS only when UPDATE_ALBUMS did not carry it, so
                // it travels on one event. Without the key, `Bundle.getBoolean` reads false.
                if (!isAlbumChanged) {
                    response.putBoolean("notify_on_buy", notifyOnBuy);
                }
                Bus.sendResult(new BusEvent("UPDATE_TRACKS", response, BusEvent.RESPONSE_SUCCESS));
            }


        } catch (Exception e) {
            // Errors are logged only in debug builds, and no failure event is posted, so a
            // listener gets no reply.
            if (AppSettings.isDebugBuild)
                Logger.error(TAG, "handleMusicPurchase error: " + e.getMessage());
        }
    }


    /**
     * Marks one track (`track_id`) bought and enabled, stamping the time even if it was already
     * bought. There is no try block: if `queryById` yields null, the NullPointerException
     * propagates to the caller.
     */
    @BusEvent.SubscribeOn(type = "FAKE_TRACK_BUY")
    public void fakeTrackBuy(BusEvent event) {
        ArrayList<BatchOperation> operations = new ArrayList<>();
        long id = event.bundleInput.getLong("track_id");
        TrackEntity trackEntity = mTrackQueryHelper.queryById(id);
        if (AppSettings.isDebugBuild)
            Logger.debug(TAG, "buy track with id " + id);
        trackEntity.setBought(true);
        //помечаем трек как разрешенный
        trackEntity.setEnable(1);
        //присваиваем время под которым это произошло
        trackEntity.setBoughtTime(System.currentTimeMillis());
        //добавление в список на обновление треков в бд
        operations.add(mTrackQueryHelper.prepareUpdate(trackEntity));

        //если хотя бы одна операция в списке добавлена, то мы обновляем данные в базе данных
        if (operations.size() > 0) {
            boolean result = BaseDao.executeBatch(operations);
            if (result) {
                //пытаемся скачать все треки как только купил пользователь
                new SystemPrefs(getApplicationContext()).setNeedLoadBoughtTrack(true);
                MusicBus.downloadBoughtTrack();
            }
        }

        // UPDATE_TRACKS with notify_on_buy true is posted whether or not the batch succeeded.
        Bundle response = new Bundle();
        response.putBoolean("notify_on_buy", true);
        Bus.sendResult(new BusEvent("UPDATE_TRACKS", response, BusEvent.RESPONSE_SUCCESS));
    }

    /**
     * Marks an album (`album_id`) bought unconditionally and its unbought tracks bought, enabled
     * and time-stamped. The album id is also used as the key for `findAllByAlbumId`.
     */
    @BusEvent.SubscribeOn(type = "FAKE_ALBUM_BUY")
    public void fakeAlbumBuy(BusEvent event) {
        ArrayList<BatchOperation> operations = new ArrayList<>();
        long id = event.bundleInput.getLong("album_id");
        if (AppSettings.isDebugBuild)
            Logger.debug(TAG, "buy album with id " + id);
        //обновляем данные по альбому
        AlbumEntity albumEntity = mAlbumQueryHelper.queryById(id);
        albumEntity.setBought(true);
        // The album update is queued first, so the batch is never empty and the download request
        // runs whenever the batch succeeds.
        operations.add(mAlbumQueryHelper.prepareUpdate(albumEntity));

        //обновляем данные по всем трекам в альбоме
        List<TrackItemEntity> trackItemEntities = mTrackItemQueryHelper.findAllByAlbumId(id);
        for (TrackItemEntity trackItemEntity : trackItemEntities){
            TrackEntity trackEntity = mTrackQueryHelper.queryById(trackItemEntity.getId());
            if (!trackEntity.isBought()){
                if (AppSettings.isDebugBuild)
                    Logger.debug(TAG, "buy track via album with id " + trackEntity.getId());
                //помечаем трек как разрешенный
                trackEntity.setEnable(1);
                trackEntity.setBought(true);
                trackEntity.setBoughtTime(System.currentTimeMillis());
                operations.add(mTrackQueryHelper.prepareUpdate(trackEntity));
            }
        }

        //если хотя бы одна операция в списке добавлена, то мы обновляем данные в базе данных
        if (operations.size() > 0) {
            boolean result = BaseDao.executeBatch(operations);
            if (result) {
                //пытаемся скачать все треки как только купил пользователь
                new SystemPrefs(getApplicationContext()).setNeedLoadBoughtTrack(true);
                MusicBus.downloadBoughtTrack();
            }
        }

        // The same bundle object is attached to both events, and notify_on_buy is always true.
        Bundle response = new Bundle();
        response.putBoolean("notify_on_buy", true);
        Bus.sendResult(new BusEvent("UPDATE_ALBUMS", response, BusEvent.RESPONSE_SUCCESS));
        Bus.sendResult(new BusEvent("UPDATE_TRACKS", response, BusEvent.RESPONSE_SUCCESS));
    }

    /**
     * Builds the list of store ids still worth querying: the actual id of each unbought album,
     * then the iapId of each unbought track. Duplicates are kept, and with nothing unbought it
     * sends an empty list.
     */
    @BusEvent.SubscribeOn(type = "PREPARE_MUSIC_SKU_IDS")
    public void prepareMusicSkuDetails(BusEvent event) {
        if (AppSettings.isDebugBuild)
            Logger.debug(TAG, "prepareMusicSkuDetails start");
        try {
            ArrayList<String> skuIdList = new ArrayList<>();
            List<AlbumItemEntity> albumItemEntities = new AlbumItemDao().queryAll();
            for (AlbumItemEntity entity : albumItemEntities) {
                // Albums contribute their actual id (the `iapId.N` form), not the base iapId;
                // albums without an actual id are skipped.
                if (!entity.isBought() && !TextUtils.isEmpty(entity.getActualIapId()))
                    skuIdList.add(entity.getActualIapId());
            }

            List<TrackItemEntity> trackItemEntities = new TrackItemDao().queryAll();
            for (TrackItemEntity entity : trackItemEntities) {
                if (!entity.isBought() && !TextUtils.isEmpty(entity.getIapId()))
                    skuIdList.add(entity.getIapId());
            }

            if (AppSettings.isDebugBuild)
                Logger.debug(TAG, "prepareMusicSkuDetails sku count = " + skuIdList.size());

            Bundle response = new Bundle();
            response.putStringArrayList("sku_ids", skuIdList);
            Bus.sendResult(new BusEvent("PREPARE_MUSIC_SKU_IDS", response, BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            if (AppSettings.isDebugBuild)
                Logger.error(TAG, "prepareMusicSkuDetails error: " + e.getMessage());
        }

    }

    /**
     * Copies price and currency from the `sku_info` list onto albums (matched by actual id) and
     * tracks (matched by iapId), queuing a row only when one of the two differs. If `sku_info` is
     * absent, the null list throws and the catch logs it.
     */
    @BusEvent.SubscribeOn(type = "UPDATE_MUSIC_SKU_INFO")
    public void updateMusicSkuInfo(BusEvent event) {
        if (AppSettings.isDebugBuild)
            Logger.debug(TAG, "updateMusicSkuInfo start");
        try {
            ArrayList<SkuInfo> skuInfo = event.bundleInput.getParcelableArrayList("sku_info");
            if (AppSettings.isDebugBuild)
                Logger.debug(TAG, "updateMusicSkuInfo skuInfo size = " + skuInfo.size());
            boolean needUpdateAlbums = false;
            boolean needUpdateTracks = false;
            ArrayList<BatchOperation> operations = new ArrayList<>();
            AlbumDao albumDao = new AlbumDao();
            TrackDao trackDao = new TrackDao();

            for (AlbumEntity albumEntity : albumDao.queryAll()) {
                if (!TextUtils.isEmpty(albumEntity.getActualIapId())) {
                    // Only the first SkuInfo with a matching id (case-insensitive) is used,
                    // because of the `break` after it.
                    for (SkuInfo info : skuInfo) {
                        if (info.skuId.equalsIgnoreCase(albumEntity.getActualIapId())) {
                            // The price is narrowed to float before comparing, matching the
                            // album's float field. For example, a double of 1.99 becomes 1.99f and
                            // equals a stored 1.99f, so the row is not rewritten.
                            float newPrice = (float) info.price;
                            String newCurrency = info.currency;
                            //если изменилась цена или валюта то мы хотим обновить это значение в базе данных
                            if (!newCurrency.equalsIgnoreCase(albumEntity.getCurrency()) || newPrice != albumEntity.getPrice()) {
                                albumEntity.setCurrency(newCurrency);
                                albumEntity.setPrice(newPrice);
                                operations.add(albumDao.prepareUpdate(albumEntity));
                                needUpdateAlbums = true;
                            }

                            break;
                        }
                    }

                }
            }

            for (TrackEntity trackEntity : trackDao.queryAll()) {
                if (!TextUtils.isEmpty(trackEntity.getIapId())) {
                    for (SkuInfo info : skuInfo) {
                        if (info.skuId.equalsIgnoreCase(trackEntity.getIapId())) {
                            float newPrice = (float) info.price;

                            //если изменилась цена или валюта то мы хотим обновить это значение в базе данных
                            if (!info.currency.equalsIgnoreCase(trackEntity.getCurrency()) || newPrice != trackEntity.getPrice()) {
                                trackEntity.setCurrency(info.currency);
                                trackEntity.setPrice((float) info.price);
                                operations.add(trackDao.prepareUpdate(trackEntity));
                                needUpdateTracks = true;
                            }

                            break;
                        }
                    }
                }
            }

            if (AppSettings.isDebugBuild)
                Logger.debug(TAG, "updateMusicSkuInfo operations size = " + operations.size() +
                        "  needUpdateAlbums=" + needUpdateAlbums + "  needUpdateTracks=" + needUpdateTracks);

            if (operations.size() > 0) {
                // The batch result is ignored. The refresh events below depend only on whether
                // something was queued.
                BaseDao.executeBatch(operations);
            }

            if (needUpdateAlbums) {
                Bus.sendResult(new BusEvent("UPDATE_ALBUMS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
            }

            if (needUpdateTracks) {
                Bus.sendResult(new BusEvent("UPDATE_TRACKS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
            }
        } catch (Exception e) {
            if (AppSettings.isDebugBuild)
                Logger.error(TAG, "updateMusicSkuInfo error: " + e.getMessage());
        }
    }

    /**
     * For each unbought album with an iapId, counts its unbought tracks and derives the actual id.
     * For example, 10 tracks with 3 bought gives 7 unbought and the id "a1.7". When every track is
     * bought, the album itself is marked bought instead. Albums with no tracks, or with no bought
     * track, are left untouched because the count test fails.
     */
    @BusEvent.SubscribeOn(type = "UPDATE_MUSIC_ALBUMS_ACTUAL_IAP_ID")
    public void updateMusicAlbumsActualIapId(BusEvent event) {
        if (LOG) Logger.debug(TAG, "updateMusicAlbumsActualIapId start...");
        try {
            AlbumDao albumQueryHelper = new AlbumDao();
            TrackItemDao trackItemQueryHelper = new TrackItemDao();
            List<AlbumEntity> albumList = albumQueryHelper.queryAll();
            boolean isNeedUpdateSkuDetails = false;
            for (AlbumEntity album : albumList) {
                if (!album.isBought() && !TextUtils.isEmpty(album.getIapId())) {
                    List<TrackItemEntity> trackItemList = trackItemQueryHelper.findAllByAlbumId(album.getId());
                    if (trackItemList != null) {
                        int countOfTracks = trackItemList.size();
                        if (LOG) Logger.debug(TAG, "updateMusicAlbumsActualIapId album=[" + album + "] countOfTracks=[" + countOfTracks + "]");
                        int countOfNotBoughtTracks = 0;
                        for (TrackItemEntity track : trackItemList) {
                            if (!track.isBought()) {
                                countOfNotBoughtTracks++;
                            }
                        }
                        if (LOG) Logger.debug(TAG, "updateMusicAlbumsActualIapId album=[" + album + "] countOfNotBoughtTracks=[" + countOfNotBoughtTracks + "]");
                        // True only when at least one track is bought; with zero tracks, 0 < 0 is
                        // false and the album is skipped.
                        if (countOfNotBoughtTracks < countOfTracks) {
                            String actualIapId = album.getIapId() + "." + (countOfNotBoughtTracks);
                            if (LOG) Logger.debug(TAG, "updateMusicAlbumsActualIapId album=[" + album + "] actualIapId=[" + actualIapId + "]");
                            if (countOfNotBoughtTracks != 0) {
                                // Writes with a direct `update` rather than a batch, and posts
                                // UPDATE_TRACKS and UPDATE_ALBUMS once per changed album, so
                                // several changed albums produce several pairs of events.
                                if (!actualIapId.equalsIgnoreCase(album.getActualIapId())) {
                                    Logger.debug(TAG, "updateMusicAlbumsActualIapId album=[" + album + "] NEED TO CHANGE INTO DB!!!");
                                    album.setActualIapId(actualIapId);
                                    albumQueryHelper.update(album);
                                    isNeedUpdateSkuDetails = true;
                                    Bus.sendResult(new BusEvent("UPDATE_TRACKS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
                                    Bus.sendResult(new BusEvent("UPDATE_ALBUMS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
                                }
                            } else {
                                // All tracks are bought: the album is stored as bought through a
                                // one-element batch. The thread then sleeps 1000 ms before the
                                // refresh events go out, again per album.
                                album.setBought(true);
                                ArrayList<BatchOperation> operations = new ArrayList<>();
                                operations.add(albumQueryHelper.prepareUpdate(album));
                                BaseDao.executeBatch(operations);
                                //выжидаем небольшую паузу
                                Thread.sleep(1000);
                                Bus.sendResult(new BusEvent("UPDATE_TRACKS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
                                Bus.sendResult(new BusEvent("UPDATE_ALBUMS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
                            }
                        }
                    }
                }
            }
            // Store ids are regathered once after the loop if any actual id changed, since
            // `prepareMusicSkuDetails` sends actual ids.
            if(isNeedUpdateSkuDetails){
                MusicBus.prepareMusicSkuIds();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Applies a map of track id to enable value, read from `bundleOutput` under `track_changes`.
     * Only tracks that exist and whose enable differs are written. A result event of the same type
     * is posted only when at least one write happened.
     */
    @BusEvent.SubscribeOn(type = "BACKGROUND_MUSIC_UPDATED")
    public void musicBackgroundChanged(BusEvent event) {
        try {
            boolean needUpdate = false;
            @SuppressWarnings("unchecked")
            HashMap<Long, Integer> musicItems = (HashMap<Long, Integer>) event.bundleOutput.getSerializable("track_changes");
            if (LOG) Logger.debug(TAG, "Music items size:" + musicItems.size());
            TrackEntity trackEntity;
            Long key;
            Integer value;
            for (Map.Entry<Long, Integer> pair : musicItems.entrySet()) {
                key = pair.getKey();
                value = pair.getValue();
                trackEntity = mTrackQueryHelper.queryById(key);
                // Ids with no matching track row are skipped silently.
                if (trackEntity != null) {
                    if (trackEntity.getEnable() != value) {
                        if (LOG) Logger.debug(TAG, "Need update track " + key + " to enable " + value);
                        mTrackQueryHelper.setEnabledById(key, value);
                        needUpdate = true;
                    }
                }
            }

            if (needUpdate) {
                if(LOG) Logger.debug(TAG, "Need update play background music!!!");
                Bus.sendResult(new BusEvent("BACKGROUND_MUSIC_UPDATED", new Bundle(), BusEvent.RESPONSE_SUCCESS));
            }
        } catch (Exception e) {
            if(LOG) Logger.error(TAG, "musicBackgroundChanged error: " + e.getMessage());
        }
    }


}
