// Layout: one byte for the number of rows, one for the number of columns, then the cells row by row, one byte each.
import java.io.DataInputStream;

public class ResourceLoader {

    GameMap map;

    public ResourceLoader(GameMap map) {
        this.map = map;
    }

    /**
     * The rows of the resource "/" + path, or null when it cannot be read.
     */
    public byte[][] loadByteArrays(String path) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(new StringBuffer("/").append(path).toString()));
            try {
                byte[][] rows = new byte[in.readUnsignedByte()][in.readUnsignedByte()];
                for (int row = 0; row < rows.length; row++) {
                    in.readFully(rows[row]);
                }
                return rows;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
