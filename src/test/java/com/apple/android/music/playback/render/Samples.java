/*
 * Hands the renderer a queue in order: the format given to the constructor, then each added sample
 * writer. read pops one item per call, and isReady turns false once the queue is empty.
 */
package com.apple.android.music.playback.render;

import com.a.a.a.a_2;
import com.a.a.a.b.f;
import com.a.a.a.j_2;
import com.a.a.a.k_2;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.function.Consumer;

/** The host's sample stream for the tests and the example: a format, then samples, then nothing. */
class Samples implements a_2.Stream {
    /**
     * Codec data {1, 2} and {3, 4, 5} shows up in the call records as [1, 2, 3, 4, 5], and the
     * last two arguments as delay 1 and padding 2.
     */
    static final j_2 AAC = new j_2("1", "mp4a.40.2", "audio/mp4", "audio/mp4a-latm", 5760,
            Arrays.asList(new byte[] {1, 2}, new byte[] {3, 4, 5}), 1, 2);

    private final ArrayDeque<Object> items = new ArrayDeque<>();

    Samples(j_2 format) {
        items.add(format);
    }

    /** A 3-byte sample at timeUs; andThen(...) sets its flags or crypto info. */
    static Consumer<f> sample(long timeUs) {
        return buffer -> {
            buffer.d = timeUs;
            buffer.c.put(new byte[3]);
        };
    }

    void add(Consumer<f> sample) {
        items.add(sample);
    }

    @Override
    public boolean isReady() {
        return !items.isEmpty();
    }

    @Override
    @SuppressWarnings("unchecked")
    public int read(k_2 formatHolder, f buffer, boolean formatRequired) {
        Object item = items.poll();
        if (item == null) {
            // An empty queue returns -3 and leaves both holders untouched; a format returns -5,
            // and a sample returns -4 after its writer fills the buffer.
            return -3;
        }
        if (item instanceof j_2) {
            formatHolder.a = (j_2) item;
            return -5;
        }
        ((Consumer<f>) item).accept(buffer);
        return -4;
    }
}
