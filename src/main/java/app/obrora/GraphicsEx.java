package app.obrora;

/**
 * Direct drawing extras for a painter: colours with an alpha channel.
 */
public final class GraphicsEx {
    private final CanvasPainter painter;

    private GraphicsEx(CanvasPainter painter) {
        this.painter = painter;
    }

    public static GraphicsEx from(CanvasPainter g) {
        return new GraphicsEx(g);
    }

    /**
     * The colour holds alpha in its top byte; the painter's later shapes use it.
     */
    public final void setArgbColor(int argb) {
        painter.setColorArgb(argb);
    }

    /**
     * Called by a game's start after its destroy, any exception ignored. No caller fixes what it
     * resets, so it does nothing.
     */
    public static void d() {
    }

    /** Called once the shell has loaded (LogoActivity). No caller fixes what it does, so it does nothing. */
    public static void e() {
    }
}
