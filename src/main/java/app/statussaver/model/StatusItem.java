/*
 * Immutable record of one status file: its path, a title and an int type, all fixed at
 * construction; the adapter reads path and type when binding and opening a cell.
 */
package app.statussaver.model;

/**
 * One status file shown in a grid. The type tells where it came from, as ImageViewerActivity reads
 * it: 0 WhatsApp, 1 Dual WhatsApp, 2 WhatsApp Business.
 */
public class StatusItem {
    private final String path;
    private final String title;
    private final int type;

    public StatusItem(String path, String title, int type) {
        this.path = path;
        this.title = title;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }
}
