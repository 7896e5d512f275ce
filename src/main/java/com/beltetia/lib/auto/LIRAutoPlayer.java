/*
 * Wraps radio playback for callers in this package by delegating to the RadioModule singleton and
 * reading the playing flag from LIRContext. It also stores a status listener with four callbacks.
 */
package com.beltetia.lib.auto;

import com.beltetia.LIRContext;
import com.beltetia.radio.RadioModule;

public class LIRAutoPlayer {

      private StatusListener listener;

      /**
       * Status listener interface
       */
      interface StatusListener {
          void onPrepared();

          void onPlaying();

          void onFinished();

          void onError(int what, int extra);
      }

    void setStatusListener(StatusListener listener) {
        this.listener = listener;
    }

    void setStreamId(final String streamId) {

      RadioModule.getInstance().playRadio(streamId);

    }

    void start() {

      RadioModule.getInstance().play();

    }

    /**
     * Only stop checks for a missing RadioModule instance, so setStreamId and start need that
     * instance to exist before they are called.
     */
    void stop() {

      RadioModule module = RadioModule.getInstance();
      if (module != null) module.playStop();

    }

    boolean isPlaying() {

      return LIRContext.getInstance().getPlaying();

    }

}
