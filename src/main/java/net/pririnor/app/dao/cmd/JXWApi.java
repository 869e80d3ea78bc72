package net.pririnor.app.dao.cmd;

import net.pririnor.app.viewModels.JXWAdvertViewModel;
import net.pririnor.app.widget.ext.Act2;

/**
 * The partner game and offer wall, reached through the backend: POST {HOST}/jxw/{method name},
 * sent and answered like UUApi.
 */
public class JXWApi {

    /** data {myGames, games}. */
    public static void games(Act2<String, JXWAdvertViewModel> cb) {
        UUApi.post("/jxw/games", new JXWAdvertViewModel(), cb);
    }

    /** data {myAdverts, adverts}. */
    public static void adverts(Act2<String, JXWAdvertViewModel> cb) {
        UUApi.post("/jxw/adverts", new JXWAdvertViewModel(), cb);
    }

    /** Joins an offer; data is the offer's web address (vm.jxw_url). advertType 1 game, 2 advert. */
    public static void advertsdetail(int ad_id, String image, String app_name, String title, long start_time, long end_time,
                                     String prize, int advertType, int type, Act2<String, JXWAdvertViewModel> cb) {
        UUApi.post("/jxw/advertsdetail", new JXWAdvertViewModel(), cb, "ad_id", ad_id, "image", image, "app_name", app_name,
                "title", title, "start_time", start_time, "end_time", end_time, "prize", prize, "advertType", advertType, "type", type);
    }
}
