package com.elmetia.sample;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.elmetia.open.KTCommunity;
import com.ts.game.baidupush.BaiduPushApis;
import com.ts.game.gdtsdk.GDTApis;
import com.ts.game.utils.UaaBase;
import com.ts.game.utils.UaaBaseFactory;

/**
 * A sample game's Activity. It does Unity's part and no more: it shows the game's view, starts the
 * bridges the way a Unity game's Activity does, starts the community SDK, and passes its life cycle on
 * to the SDK instances.
 * What the game's scripts then call is in {@link SampleMain}.
 */
public class SampleGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        GDTApis.InitGDTApis(this);
        UaaBase.initUaa(this);
        BaiduPushApis.Start(this);
        KTCommunity.start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UaaBaseFactory.doResume();
    }

    @Override
    protected void onPause() {
        UaaBaseFactory.doPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        UaaBaseFactory.doDestroy();
        super.onDestroy();
    }
}
