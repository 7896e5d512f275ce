// Stand-in for the AAC player SDK's base renderer (obfuscated player core class com.a.a.a.a_2):
// keeps the index and sample stream the host hands in, and runs the subclass's hooks in the
// player's order.
package com.a.a.a;

public abstract class a_2 {
    /** The host's sample stream: read returns -5 (format read), -4 (buffer read) or -3 (nothing). */
    public interface Stream {
        int read(k_2 formatHolder, com.a.a.a.b.f buffer, boolean formatRequired);

        boolean isReady();
    }

    public final int trackType;
    private int index;
    private Stream stream;

    protected a_2(int trackType) {
        this.trackType = trackType;
    }

    /* Host side: the player enables, starts, stops and disables; it renders through a(long, long). */

    public final void enable(int index, j_2[] formats, Stream stream, long positionUs, boolean joining,
                             long offsetUs) throws d_2 {
        this.index = index;
        this.stream = stream;
        a(joining);
        a(formats, offsetUs);
        a(positionUs, joining);
    }

    public final void start() throws d_2 {
        b();
    }

    public final void stop() throws d_2 {
        c();
    }

    public final void disable() {
        d();
    }

    /* Subclass side */

    protected final int A() {
        return index;
    }

    protected final boolean B() {
        return stream.isReady();
    }

    protected final int a(k_2 formatHolder, com.a.a.a.b.f buffer, boolean formatRequired) {
        return stream.read(formatHolder, buffer, formatRequired);
    }

    public abstract int a(j_2 format);

    protected abstract void a(boolean joining) throws d_2;

    protected abstract void a(j_2[] formats, long offsetUs);

    protected abstract void a(long positionUs, boolean joining) throws d_2;

    public abstract void a(int what, Object object);

    protected abstract void b() throws d_2;

    protected abstract void c() throws d_2;

    protected abstract void d();

    public abstract void a(long positionUs, long elapsedRealtimeUs);

    public abstract boolean e();

    public abstract boolean f();

    public abstract com.a.a.a.k.e g();
}
