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
}
