/*
 * Static senders for music-store requests: purchase handling, SKU preparation, price updates,
 * album id updates and track download, each posted on the Bus with a Bundle.
 */
package yoga.util.bus;

import android.os.Bundle;

import java.util.ArrayList;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.util.data.SkuInfo;

public class MusicBus {
    /**
     * sendUpdate travels as "notify_on_buy"; GoalBus posts the same event name with only "sku_id".
     */
    public static void handleMusicPurchase(String skuId, boolean sendUpdate) {
        final Bundle bundle = new Bundle();
        bundle.putString("sku_id", skuId);
        bundle.putBoolean("notify_on_buy", sendUpdate);
        Bus.sendRequest(new BusEvent("HANDLE_MUSIC_PURCHASE", bundle));
    }

    public static void prepareMusicSkuIds() {
        final Bundle bundle = new Bundle();
        Bus.sendRequest(new BusEvent("PREPARE_MUSIC_SKU_IDS", bundle));
    }

    /**
     * Receives the list built from store product data, under the same "sku_info" key as the goal
     * and practice senders.
     */
    public static void updateMusicSkuInfo(ArrayList<SkuInfo> skuInfoList) {
        final Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("sku_info", skuInfoList);
        Bus.sendRequest(new BusEvent("UPDATE_MUSIC_SKU_INFO", bundle));
    }

    public static void updateMusicAlbumsIapId() {
        final Bundle bundle = new Bundle();
        Bus.sendRequest(new BusEvent("UPDATE_MUSIC_ALBUMS_ACTUAL_IAP_ID", bundle));
    }

    public static void downloadBoughtTrack() {
        final Bundle bundle = new Bundle();
        Bus.sendRequest(new BusEvent("DOWNLOAD_BOUGHT_TRACK", bundle));
    }
}
