package unnamed;

/**
 * One bundled sound under assets/ringtones/. Its row shows the file name without the extension,
 * with underscores as spaces.
 */
public class RingtoneItem {
    private final String fileName;

    public RingtoneItem(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTitle() {
        int dot = fileName.lastIndexOf('.');
        return (dot > 0 ? fileName.substring(0, dot) : fileName).replace('_', ' ');
    }
}
