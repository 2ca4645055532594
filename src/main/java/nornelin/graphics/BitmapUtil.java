package nornelin.graphics;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns stored signature point data into lines to draw; each platform draws them into its bitmap.
 * <p/>
 * The data is ASCII text of records "x,y,p,t" (integers: position, pen pressure, time), separated by
 * ';' or line breaks. A record with pressure 0 lifts the pen: it ends the stroke and is not drawn.
 */
public abstract class BitmapUtil {
    /**
     * Parsed signature: its strokes (each a list of x,y points) and the bounds of all points.
     */
    public static class SigPtData {
        final List<List<int[]>> strokes = new ArrayList<>();
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
    }

    /**
     * Parse signature point data.
     *
     * @param data         serialized x,y,p,t records
     * @param length       number of bytes of data to read
     * @param flipVertical true when y counts up from the bottom; it is turned to count down from the top
     * @return the points
     * @throws IOException for a malformed record, or data without any point
     */
    protected static SigPtData convertToPointData(byte[] data, int length, boolean flipVertical)
            throws IOException {
        SigPtData sigPtData = new SigPtData();
        List<int[]> stroke = null;
        String text = new String(data, 0, length, StandardCharsets.US_ASCII);
        for (String record : text.split("[;\\r\\n]+")) {
            record = record.trim();
            if (record.isEmpty())
                continue;
            String[] fields = record.split(",");
            if (fields.length != 4)
                throw new IOException("signature point is not x,y,p,t: " + record);
            int x, y, p;
            try {
                x = Integer.parseInt(fields[0].trim());
                y = Integer.parseInt(fields[1].trim());
                p = Integer.parseInt(fields[2].trim());
                Long.parseLong(fields[3].trim());
            } catch (NumberFormatException e) {
                throw new IOException("signature point is not numeric: " + record, e);
            }
            if (p == 0) {
                stroke = null;
                continue;
            }
            if (stroke == null) {
                stroke = new ArrayList<>();
                sigPtData.strokes.add(stroke);
            }
            stroke.add(new int[]{x, y});
            sigPtData.minX = Math.min(sigPtData.minX, x);
            sigPtData.minY = Math.min(sigPtData.minY, y);
            sigPtData.maxX = Math.max(sigPtData.maxX, x);
            sigPtData.maxY = Math.max(sigPtData.maxY, y);
        }
        if (sigPtData.strokes.isEmpty())
            throw new IOException("no signature points");
        if (flipVertical) {
            for (List<int[]> s : sigPtData.strokes)
                for (int[] point : s)
                    point[1] = sigPtData.maxY + sigPtData.minY - point[1];
        }
        return sigPtData;
    }

    /**
     * @return width of the image that holds all points
     */
    protected static int getSigPtDataWidth(SigPtData sigPtData) {
        return sigPtData.maxX - sigPtData.minX + 1;
    }

    /**
     * @return height of the image that holds all points
     */
    protected static int getSigPtDataHeight(SigPtData sigPtData) {
        return sigPtData.maxY - sigPtData.minY + 1;
    }

    /**
     * @return the line segments x1, y1, x2, y2 to draw, moved so that the top left point is 0,0; a
     * stroke of one point is one segment from that point to itself
     */
    protected static List<int[]> convertToImage(SigPtData sigPtData) {
        List<int[]> lines = new ArrayList<>();
        for (List<int[]> stroke : sigPtData.strokes) {
            int[] from = stroke.get(0);
            for (int i = stroke.size() == 1 ? 0 : 1; i < stroke.size(); i++) {
                int[] to = stroke.get(i);
                lines.add(new int[]{from[0] - sigPtData.minX, from[1] - sigPtData.minY,
                        to[0] - sigPtData.minX, to[1] - sigPtData.minY});
                from = to;
            }
        }
        return lines;
    }
}
