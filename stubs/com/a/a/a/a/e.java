// Stand-in for the AAC player SDK's audio event listener (obfuscated com.a.a.a.a.e) and its
// dispatcher e.a, which tells the listener a new input format on the listener's handler.
package com.a.a.a.a;

import android.os.Handler;

import com.a.a.a.j_2;

public interface e {
    void a(j_2 format);

    final class a {
        private final Handler handler;
        private final e listener;

        public a(Handler handler, e listener) {
            this.handler = handler;
            this.listener = listener;
        }

        public void a(j_2 format) {
            handler.post(() -> listener.a(format));
        }
    }
}
