package com.ixlerel.dev14664.app134629;

import android.widget.Toast;

final class Audioplayer_1579710940_e88c0f5a7b$19 implements Runnable {
    final /* synthetic */ Audioplayer_1579710940_e88c0f5a7b this$0;

    Audioplayer_1579710940_e88c0f5a7b$19(Audioplayer_1579710940_e88c0f5a7b audioplayer_1579710940_e88c0f5a7b) {
        this.this$0 = audioplayer_1579710940_e88c0f5a7b;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
