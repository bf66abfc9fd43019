/*
 * Walks a player with no coins through three purchase paths: the map's sale button, the coin
 * counter's coin shop and the header's shop popup. It checks that only purchases the billing
 * client answers OK credit anything. Until answerPurchasesWith(OK) every tap is unpaid and the
 * coins stay 0. Values are read from a new SettingsStore each time, so a check never rests on one
 * held instance. The last part removes ads and checks that the banner stays hidden even when a
 * later popup opens.
 */
package com.galravo.dialog;

import android.view.View;
import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.galravo.level.SettingsStore;
import com.galravo.util.AdsManager;
import com.galravo.widgets.CoinCounter;
import com.galravo.widgets.RegionImage;
import com.galravo.widgets.ShopHeader;
import org.junit.Test;

import static org.junit.Assert.*;

public class IapJobsTest extends ShopAppTest {
    @Test
    public void saleCoinShopAndShopPopupBuyThroughBillingAndCreditOnlyPaidItems() {
        launchWithProgress(0);
        relaunchHome();
        openMap();

        tap(regionButton("btn_sale"));
        SaleDialog sale = find(SaleDialog.class);
        Actor coins5 = sale.content.findActor("sku_buy_coins5");
        assertTrue(shows(sale.content, "5 USD"));  // billing knows no prices: the fallback text
        tap(coins5);                                // billing answers unpaid
        assertEquals(0, new SettingsStore().getInt("Coin"));
        close(sale);

        tap(find(CoinCounter.class));
        CoinShopDialog coinShop = find(CoinShopDialog.class);
        Actor coins3 = coinShop.contentGroup.findActor("sku_buy_coins3");
        assertTrue(shows(coinShop.contentGroup, "3 USD"));
        tap(coins3);
        assertEquals(0, new SettingsStore().getInt("Coin"));
        // From here every purchase is answered OK; ShopAppTest's @After sets it back to cancelled
        // for later tests.
        BillingClient.answerPurchasesWith(BillingClient.BillingResponse.OK);
        tap(coins3);
        // The same tap as before, now paid, takes the coins from 0 to 200.
        assertEquals(200, new SettingsStore().getInt("Coin"));
        close(coinShop);
        assertTrue(shows(find(CoinCounter.class), "200"));

        tap(find(ShopHeader.class));
        ShopPopup shop = find(ShopPopup.class);
        // This one is paid too: 200 coins become 260, plus one Color, one Boom and one Nova.
        tap(shop.itemGroup.findActor("sku_combo2"));
        SettingsStore prefs = new SettingsStore();
        assertEquals(260, prefs.getInt("Coin"));
        assertEquals(1, prefs.getInt("Color"));
        assertEquals(1, prefs.getInt("Boom"));
        assertEquals(1, prefs.getInt("Nova"));

        Actor removeAds = shop.itemGroup.findActor("sku_remove_ads");
        tap(removeAds);
        assertFalse(new SettingsStore().isDisplayAdv());
        // Once bought, the remove-ads item hides itself in the shop.
        assertFalse(removeAds.isVisible());
        // Read by reflection from the AdsManager singleton.
        View banner = field(AdsManager.getInstance(), "smartBannerAdView");
        assertEquals(View.GONE, banner.getVisibility());
        close(shop);
        tap(find(CoinCounter.class));  // a popup shows the banner, unless ads are off
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(this.<Boolean>field(AdsManager.getInstance(), "isDisplayInterstitalAdv"));
    }

    /**
     * Finds the shown RegionImage drawn from the named atlas region and returns its parent, the
     * button that takes the tap. It fails the test when no image matches.
     */
    private Actor regionButton(String region) {
        for (RegionImage image : all(RegionImage.class))
            if (image.getDrawable() instanceof TextureRegionDrawable
                    && ((TextureRegionDrawable) image.getDrawable()).getRegion() instanceof TextureAtlas.AtlasRegion
                    && region.equals(((TextureAtlas.AtlasRegion) ((TextureRegionDrawable) image.getDrawable()).getRegion()).name))
                return image.getParent();
        throw new AssertionError("no " + region);
    }
}
