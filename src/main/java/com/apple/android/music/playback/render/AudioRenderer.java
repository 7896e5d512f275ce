/*
 * Feeds encoded AAC samples from the sample source into a native renderer, and reports the
 * renderer's position, end state and errors back to the player. The render loop reads into a ring
 * of five AudioBuffer slots. Each filled slot is pushed to the native side and marked in use until
 * a native release callback frees it. Release and error callbacks are posted to a Handler built on
 * the enabling thread's looper, so slot flags and pendingError change on that thread. Stored
 * errors are rethrown at the start of most player calls, once each until d() clears the error
 * state.
 */
package com.apple.android.music.playback.render;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.a.a.a.d_2;
import com.a.a.a.j_2;
import com.a.a.a.k_2;
import com.a.a.a.q;
import com.apple.android.music.playback.model.PlaybackDrmException;
import com.apple.android.music.playback.model.PlaybackRendererException;
import com.apple.android.music.renderer.javanative.SVError;
import com.apple.android.music.renderer.javanative.SVOpenSLESEngine;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class AudioRenderer extends com.a.a.a.a_2 implements Handler.Callback, com.a.a.a.k.e, NativeRendererListener {
    private static final String TAG = AudioRenderer.class.getSimpleName();

    /**
     * Computed once at class load for 44.1 kHz 16-bit stereo PCM, and used as the AudioTrack
     * buffer size in a(boolean).
     */
    private static final int MIN_BUFFER_SIZE = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);

    /**
     * Size of the slot ring that nextBufferIdx cycles through; also the modulus in pushBuffer.
     */
    private static final int NUM_BUFFERS = 5;
    private static final int DECODE_BUFFER_SIZE = 5760;

    /**
     * For a release, arg1 carries the slot index. For an error, arg1 carries the code, arg2 the OS
     * error and obj the description.
     */
    private static final int MSG_RELEASE_BUFFER = 1;
    private static final int MSG_PROCESS_ERROR = 3;

    // Result codes of reading from the sample source
    private static final int RESULT_FORMAT_READ = -5;
    /**
     * Matched against what the read call a(formatHolder, buffer, flag) returns.
     */
    private static final int RESULT_BUFFER_READ = -4;
    private static final int RESULT_NOTHING_READ = -3;
    private static final int RESULT_END_OF_INPUT = -1;

    /**
     * Returned from a(j_2) only for AAC audio; every other format gets 0.
     */
    private static final int FORMAT_HANDLED = 4;

    private static class RenderException extends Exception {
        RenderException(String string) {
            super(string);
        }
    }

    private com.a.a.a.a.e.a eventDispatcher;

    private Handler handler;
    private AudioTrack audioTrack;
    private j_2 format;
    /**
     * Position in microseconds. It is set by seeks, by d() and by the native position callback,
     * and h() returns it.
     */
    private AtomicLong playbackPosition;

    private final k_2 formatHolder;

    /**
     * Direct buffer holding the current format's initialization data, concatenated and passed to
     * native initialize and setFormat.
     */
    private ByteBuffer codecData;
    private ArrayList<AudioBuffer> bufferList;
    /**
     * Slot the render loop fills next; it advances modulo NUM_BUFFERS after each native push.
     */
    private int nextBufferIdx;

    /**
     * Used only while no format is known, to read the first format.
     */
    private final com.a.a.a.b.f inputBuffer;
    /**
     * Its c field counts pushed buffers and supplies each push's sequence number.
     */
    private com.a.a.a.b.e sequenceState;
    /**
     * Set when an end-of-stream buffer is pushed, or when the first read yields a buffer before
     * any format. It stops the render loop until a new stream, start or disable clears it.
     */
    private boolean inputEnded;
    /**
     * Set by onOutputComplete only after input ended; f() needs both flags.
     */
    private AtomicBoolean outputReady;

    /**
     * Weak, so a(boolean) can check that the engine still exists before creating another renderer.
     */
    WeakReference<SVOpenSLESEngine.SVOpenSLESEnginePtr> engineRef;

    private NativeRenderer renderer;
    private com.a.a.a.b.a cryptoInfo;
    /**
     * Error waiting to be thrown by the next player call. errorRaised keeps it from being thrown
     * twice until d() resets both.
     */
    private d_2 pendingError;
    private boolean errorRaised;
    private long previousPosition;
    private boolean positionErrorLogged;

    public AudioRenderer(Handler eventHandler,
                         com.a.a.a.a.e eventListener,
                         SVOpenSLESEngine.SVOpenSLESEnginePtr engine) {
        super(1);
        this.eventDispatcher = new com.a.a.a.a.e.a(eventHandler, eventListener);
        this.playbackPosition = new AtomicLong();
        formatHolder = new k_2();

        codecData = ByteBuffer.allocateDirect(64);
        bufferList = new ArrayList<>(NUM_BUFFERS);
        for(int i = 0; i < NUM_BUFFERS; i++) {
            bufferList.add(i, new AudioBuffer(DECODE_BUFFER_SIZE));
        }
        nextBufferIdx = 0;

        inputBuffer = new com.a.a.a.b.f(0);
        sequenceState = new com.a.a.a.b.e();
        inputEnded = false;
        outputReady = new AtomicBoolean();

        engineRef = new WeakReference<>(engine);

        // a(boolean) creates another renderer only when this field is null.
        renderer = RendererFactory.create(engine);
        renderer.setListener(this);
        cryptoInfo = null;
        pendingError = null;
        errorRaised = false;
        previousPosition = 0;
        positionErrorLogged = false;
    }


    /* ***** android.os.Handler.Callback ***** */

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Runs on the handler's thread after onBufferReleased. It frees the slot so the render
            // loop can refill it, and clears the slot's input buffer.
            case MSG_RELEASE_BUFFER: {
                int bufferIdx = msg.arg1;
                AudioBuffer audioBuffer = bufferList.get(bufferIdx);
                audioBuffer.setInUse(false);
                audioBuffer.getInputBuffer().a();
                return true;
            }

            // Only stores the error; throwPendingError raises it on the next player call.
            case MSG_PROCESS_ERROR: {
                pendingError = createException((String)msg.obj, msg.arg1, msg.arg2);
                return true;
            }

            default:
                break;
        }

        return false;
    }


    /* ***** com.a.a.a.a_2 overrides ***** */

    /** The player's supportsFormat(). */
    @Override
    public int a(j_2 format) {
        String mimeType = format.f;
        throwPendingError();
        boolean isAudio = com.a.a.a.k.f.a(mimeType);
        boolean isAAC = "audio/mp4a-latm".equals(format.f);
        // Both checks must pass: "audio/mp4a-latm" gives FORMAT_HANDLED, while any other mime type
        // gives 0.
        int supported = (isAudio && isAAC) ? FORMAT_HANDLED : 0 ;
        return supported;
    }

    /**
     * The player's onEnabled().
     * The handler is bound to the calling thread's looper. d() removes it, so this call creates it
     * again.
     */
    @Override
    protected void a(boolean joining) throws d_2 {
        throwPendingError();

        if (handler == null) {
            handler = new Handler(Looper.myLooper(), this);
        }

        // Created once and kept until d() releases it; b() and c() play and pause it.
        if(audioTrack == null) {
            audioTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    44100,
                    AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    MIN_BUFFER_SIZE,
                    AudioTrack.MODE_STREAM);
        }

        if(renderer == null) {
            SVOpenSLESEngine.SVOpenSLESEnginePtr nativeRef = engineRef.get();
            // Both the weak reference and the pointer it holds must be live, otherwise enabling
            // fails with an error.
            if(nativeRef == null || nativeRef.get() == null) {
                throw d_2.a(new RuntimeException("invalid openSLESEngine"), A());
            }

            renderer = RendererFactory.create(nativeRef);
            renderer.setListener(this);
        }
    }

    /**
     * The player's onStreamChanged().
     * A new stream clears the end flags, so f() reports false until this stream ends. Only the
     * first format is used.
     */
    @Override
    protected void a(j_2[] formats, long offsetUs) {
        throwPendingError();

        setAudioFormat(formats[0]);
        // Keeps the holder in step with the current format, so later format reads in the render
        // loop compare against it.
        formatHolder.a = format;
        inputEnded = false;
        outputReady.set(false);
        positionErrorLogged = false;
        // Clearing this forces pushBuffer to resend key data for the new stream.
        cryptoInfo = null;
        if(renderer != null) {
            // File reader version 0 needs a full initialize with the codec data; other versions
            // take setFormat with the stream offset. Negative u and v are passed as 0.
            if(renderer.getFileReaderVersion() == 0) {
                SVError error = renderer.initialize(codecData,
                        format.u > 0 ? format.u : 0,
                        format.v > 0 ? format.v : 0);

                // A null result also counts as failure, with a fixed description, and the error is
                // raised at once.
                if(error == null || error.errorCode() != 0) {
                    pendingError = d_2.a(new RuntimeException(error != null ? error.errorDescription() : "initialize failed"), A());
                    throwPendingError();
                    return;
                }
            } else {
                renderer.setFormat(codecData,
                        format.u > 0 ? format.u : 0,
                        format.v > 0 ? format.v : 0,
                        offsetUs);
            }
        }
    }

    /** The player's handleMessage(). */
    @Override
    public void a(int what, Object object) {
        switch(what) {
            // Only code 2 is handled, and its object must be a Float volume.
            case 2:
                Float volume = (Float)object;
                renderer.setVolume(volume);
                break;
        }
        // Pending errors are checked after the message is applied, not before.
        throwPendingError();
    }

    /**
     * The player's onPositionReset().
     * Seeks the native renderer. Storing the target as the position first keeps h() from reporting
     * the old position until native updates arrive.
     */
    @Override
    protected void a(long positionUs, boolean joining) throws d_2 {
        throwPendingError();

        playbackPosition.set(positionUs);
        previousPosition = 0;
        positionErrorLogged = false;
        // checkError ignores null results and codes 0 and -2, and throws for any other code.
        checkError(renderer.seekTo(positionUs));
    }

    @Override
    protected void b() throws d_2 {
        throwPendingError();
        // Starting clears the end flags, so f() goes false again.
        inputEnded = false;
        outputReady.set(false);
        positionErrorLogged = false;

        checkError(renderer.play());

        if(audioTrack != null) {
            // An IllegalStateException from the AudioTrack, for example when it is not
            // initialized, is ignored; only the native play result can fail this call.
            try {
                audioTrack.play();
            } catch (IllegalStateException ise) {
                // ignore this
            }
        }
    }

    @Override
    protected void c() throws d_2 {
        positionErrorLogged = false;
        throwPendingError();

        checkError(renderer.pause());

        if(audioTrack != null) {
            try {
                audioTrack.pause();
            } catch (IllegalStateException ise) {
                // ignore this
            }
        }
    }

    @Override
    protected void d() {
        // Resets sequence numbering, error state, slots, the track and the position, so a later
        // a(boolean) starts fresh; the native renderer is only stopped and stays in use.
        sequenceState.c = 0;
        cryptoInfo = null;
        pendingError = null;
        errorRaised = false;

        renderer.stop();

        for(int i= 0; i < bufferList.size(); i++) {
            bufferList.get(i).reset();
        }

        if(audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }

        format = null;
        inputEnded = false;
        outputReady.set(false);
        nextBufferIdx = 0;
        // Drops queued release and error messages; a(boolean) builds a new handler.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        previousPosition = 0;
        playbackPosition.set(0);
    }

    /**
     * The player's render().
     * The loop leaves only on a pending error, ended input, a busy slot, or nothing read. A format
     * read, a pushed buffer or end of input goes round again.
     */
    @Override
    public void a(long positionUs, long elapsedRealtimeUs) {
        while(true) {
            throwPendingError();

            if (inputEnded) {
                return;
            }

            // Until a format is known, reads go into inputBuffer rather than a slot, and a buffer
            // that arrives first ends input.
            if (format == null) {
                inputBuffer.a();
                switch (a(formatHolder, inputBuffer, true)) {
                    case RESULT_FORMAT_READ:
                        setAudioFormat(formatHolder.a);
                        eventDispatcher.a(format);
                        continue;
                    case RESULT_BUFFER_READ:
                        com.a.a.a.k.a.b(inputBuffer.c());
                        inputEnded = true;
                        return;
                    case RESULT_NOTHING_READ:
                    default:
                        return;
                }
            }

            // Slots are filled in ring order. If the next slot still awaits native release,
            // nothing is read this call. Example: with all five slots free, five buffer reads in
            // one call fill slots 0 to 4, and the sixth pass returns here unless slot 0 was
            // released meanwhile.
            AudioBuffer audioBuffer = bufferList.get(nextBufferIdx);
            if(audioBuffer.isInUse()) {
                return;
            }

            boolean processBuffer = false;
            int result = a(formatHolder, audioBuffer.getInputBuffer(), false);
            switch (result) {
                case RESULT_FORMAT_READ: {
                    // A format equal to the current one is ignored. A change reloads the codec
                    // data and sends it with Long.MAX_VALUE as the offset.
                    if(!format.equals(formatHolder.a)) {
                        setAudioFormat(formatHolder.a);
                        eventDispatcher.a(format);

                        renderer.setFormat(codecData,
                                format.u > 0 ? format.u : 0,
                                format.v > 0 ? format.v : 0,
                                Long.MAX_VALUE);
                    }
                    break;
                }
                case RESULT_BUFFER_READ: {
                    pushBuffer(audioBuffer);
                    processBuffer = false;
                    break;
                }
                case RESULT_END_OF_INPUT:
                    processBuffer = false;
                    break;

                // Only this result sets processBuffer and leaves the loop; format, buffer and end
                // results go round again.
                case RESULT_NOTHING_READ:
                    processBuffer = true;
                    break;

                default:
                    break;
            }

            if(processBuffer) {
                break;
            }

       }
    }

    /**
     * The player's isReady().
     * Native data still queued counts as ready even when the source is not, so buffered audio can
     * drain.
     */
    @Override
    public boolean e() {
        boolean jniHasDataEnqueued = renderer.hasDataEnqueued();
        boolean hasValidInputFormat = format != null;
        boolean sourceIsReady = B();
        boolean isReady = jniHasDataEnqueued || (hasValidInputFormat && sourceIsReady);
        return isReady;
    }

    @Override
    public boolean f() {
        // True only once an end-of-stream buffer has been pushed and native has since reported
        // output complete.
        return inputEnded && outputReady.get();
    }

    @Override
    public long h() {
        return playbackPosition.get();
    }

    @Override
    public q i() {
        return q.a;
    }

    @Override
    public q a(q playbackParams) {
        return null;
    }

    @Override
    public com.a.a.a.k.e g() {
        // Returns this object, whose h() supplies the position.
        return this;
    }


    private void setAudioFormat(j_2 format) {
        this.format = format;

        ((Buffer) codecData).clear();
        for (byte[] data : this.format.h) {
            codecData.put(data);
        }
    }


    /* ***** NativeRendererListener ***** */

    @Override
    public void onBufferReleased(int bufferId) {
        // Posted rather than handled here, so slot state changes on the handler's thread.
        Message msg = handler.obtainMessage(MSG_RELEASE_BUFFER, bufferId, 0);
        handler.sendMessage(msg);
    }

    @Override
    public void onOutputComplete() {
        // A completion before input ends is ignored, so it cannot mark a stream finished early.
        if(inputEnded) {
            outputReady.set(true);
        }
    }

    @Override
    public void updatePlaybackPosition(long playbackPositionUs) {
        // Once the stream has finished, the position stays fixed.
        if(inputEnded && outputReady.get()) {
            return;
        }

        long oldPlaybackPos = playbackPosition.get();
        // A backward move sets positionErrorLogged until the next stream, seek, start or pause,
        // and is still stored: old 5000000 and new 4000000 leaves 4000000.
        if(playbackPositionUs < oldPlaybackPos) {
            if(!positionErrorLogged) {
                reportError("updatePlaybackPosition() ERROR oldPlaybackPos: " + oldPlaybackPos
                        + " newPlaybackPos: " + playbackPositionUs);
                positionErrorLogged = true;
            }
            previousPosition = oldPlaybackPos;
        }

        playbackPosition.set(playbackPositionUs);
    }

    @Override
    public void onError(int error, String errorDescription, int osError) {
        // Posted so pendingError is set on the handler's thread. The code travels as arg1, the OS
        // error as arg2 and the description as obj.
        Message msg = handler.obtainMessage(MSG_PROCESS_ERROR, error, osError, errorDescription);
        handler.sendMessage(msg);
    }


    /**
     * Throws the stored error once; later calls pass until d() clears errorRaised. sneakyThrow
     * lets the checked exception escape methods without a throws clause.
     */
    private void throwPendingError() {
        if(!errorRaised && pendingError != null) {
            errorRaised = true;
            throw sneakyThrow(pendingError);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Null results and codes 0 and -2 count as success. Any other code is stored and thrown only
     * if no error is pending or already raised: a first -5 throws, and a second -5 afterwards is
     * ignored.
     */
    private void checkError(SVError error) throws d_2 {
        int errCode = error != null ? error.errorCode() : 0;
        if (error != null &&
                errCode != -2 &&
                errCode != 0 &&
                !errorRaised && pendingError == null) {
            errorRaised = true;
            pendingError = d_2.a(new RuntimeException(error.errorDescription()), A());
            throw pendingError;
        }
    }

    private d_2 createException(String error, int errorCode, int osError) {
        // Codes -28 to -20 become a DRM exception carrying the OS error and code; any other code
        // becomes a renderer exception that also keeps the description.
        switch(errorCode) {
            case -28:
            case -27:
            case -26:
            case -25:
            case -24:
            case -23:
            case -22:
            case -21:
            case -20: {
                return d_2.a(new PlaybackDrmException(osError, errorCode), A());
            }


            default: {
                return d_2.a(new PlaybackRendererException(error, errorCode, osError), A());
            }
        }
    }

    private void reportError(String string) {
        RenderException renderException = new RenderException(string);
    }

    private void pushBuffer(AudioBuffer audioBuffer) {
        // An end-of-stream buffer ends input but is still pushed, so native sees the end flag. A
        // buffer for which b_() is true is dropped: its slot is freed and the index stays
        // unchanged.
        if(audioBuffer.getInputBuffer().c()) {
            inputEnded = true;
        }
        else if(audioBuffer.getInputBuffer().b_()) {
            audioBuffer.setInUse(false);
            audioBuffer.getInputBuffer().a();
            return;
        }

        // Hand the key material to the native renderer according to the protection type
        if (cryptoInfo == null || !cryptoInfo.equals(audioBuffer.getInputBuffer().b)) {
            cryptoInfo = new com.a.a.a.b.a(audioBuffer.getInputBuffer().b);
            if (cryptoInfo.c == 3) {
                renderer.setCryptoInfo(cryptoInfo.c, cryptoInfo.a, cryptoInfo.b);
            }
            else if ((cryptoInfo.c == 2) ||
                    (cryptoInfo.c == 6)) {
                renderer.setCryptoInfo(cryptoInfo.c, cryptoInfo.a, new byte[0]);
            }
            else if ((cryptoInfo.c == 5)
            		|| (cryptoInfo.c == 7)) {
                renderer.setCryptoInfo(cryptoInfo.c, cryptoInfo.a, null);
            }
        }

        // Sequence numbers start at 1 after d(): the first push gets 1, the next 2.
        ++sequenceState.c;
        long bufferSeqNum = sequenceState.c;

        // Marked before the push; only a release message frees it again.
        audioBuffer.setInUse(true);

        // The index advances whatever the native call returns.
        if(renderer.pushBuffer(nextBufferIdx, audioBuffer.getInputBuffer().d, bufferSeqNum,
                audioBuffer.getInputBuffer().c, inputEnded) != 0) {
            nextBufferIdx = (nextBufferIdx + 1) % NUM_BUFFERS;
            return;
        }
        nextBufferIdx = (nextBufferIdx + 1) % NUM_BUFFERS;

    }
}
