/*
 * Loads stop and transfer data from two packed binary resources and shows the stops as list rows.
 * The constructor opens both streams and reads their count headers. loadStops then reads the stop
 * stream again into stops and the parallel names list. loadLinks reads the transfers and the link
 * lists that connect stops and transfers; it indexes into stops, so it must run after loadStops.
 * loadVehicleIcons picks an icon set by font size, and drawItem draws each stop's icon, chosen by
 * its iconIndex, before its name.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RouteData extends ListSource {
    /**
     * Holds one Stop per record in file order, so element i is stop number i + 1.
     */
    public Vector stops;
    /**
     * Transfer entries are Stop objects with transfer set, built by loadLinks.
     */
    public Vector transfers;
    /**
     * Runs parallel to stops: entry i has index i and the case-converted name.
     */
    public Vector names;
    public Vector vehicleIcons;
    public short stopCount;
    public short linkCount;
    public short transferCount;
    private ByteArrayInputStream stopStream;
    private ByteArrayInputStream linkStream;

    public RouteData(String path, ProgressListener listener) throws Exception {
        this.stopStream = (new ResourceReader()).open(path, listener);
        byte[] header = new byte[1];
        this.stopStream.read(header);
        // The header is one unsigned byte, so there are at most 255 stops; masking with 255 keeps
        // values above 127 positive.
        this.stopCount = (short)(header[0] & 255);
        this.linkStream = (new ResourceReader()).open("/Data/prestupy.fff", listener);
        byte[] linkHeader = new byte[2];
        this.linkStream.read(linkHeader);
        // The transfer file header holds the transfer count and then the link-list count, one
        // unsigned byte each.
        this.transferCount = (short)(linkHeader[0] & 255);
        this.linkCount = (short)(linkHeader[1] & 255);
    }

    public RouteData() {
    }

    public final void loadStops(ProgressListener listener) throws Exception {
        // reset returns a ByteArrayInputStream to its mark, which is its start unless it was
        // marked elsewhere, so the header is read again and the stop records follow it.
        this.stopStream.reset();
        byte[] header = new byte[1];
        this.stopStream.read(header);
        this.stopCount = (short)(header[0] & 255);
        this.stops = new Vector();
        // Each stop record is 21 bytes: 6 name bytes, icon index, the 24-bit offsets of its departures
        // and its route, two day/month/year-offset dates and the weekday and holiday flags.
        byte[] record = new byte[21];

        for(short number = 1; number <= this.stopCount; ++number) {
            listener.advance(1);
            Stop stop = new Stop();
            stop.number = number;
            stop.stopIndex = (short)(number - 1);
            this.stopStream.read(record);
            String name = CalendarUtils.decodeUtf8(record, 0, 6).trim();

            try {
                // numeric names are normalised and padded to at least two characters
                String digits = String.valueOf(Integer.parseInt(name));
                String padding = "";
                int length = digits.length();

                while(length < 2) {
                    padding = (new StringBuffer()).append(padding).append(" ").toString();
                    ++length;
                }

                name = (new StringBuffer()).append(digits).append(padding).toString();
            } catch (Exception e) {
            }

            StopName stopName = new StopName();
            char[] chars = new char[name.length()];
            name.getChars(0, name.length(), chars, 0);
            stopName.name = CalendarUtils.convertCase(chars, true, true);
            // Set before the stop is added, so it equals the stop's index in stops.
            stopName.index = (short)this.stops.size();
            if (this.names == null) {
                this.names = new Vector();
            }

            this.names.addElement(stopName);
            stop.name = name;
            // Every stop from this loader is a single row that is not wrapped.
            stop.count = 1;
            stop.continuation = false;
            stop.wrapped = false;
            stop.iconIndex = (byte)(record[6] & 255);
            // Offsets are 24-bit big-endian values, so bytes 1, 2 and 3 give 65536 + 512 + 3 =
            // 66051.
            stop.dataOffset = (record[7] & 255) * 65536 + (record[8] & 255) * 256 + (record[9] & 255);
            stop.routeOffset = (record[10] & 255) * 65536 + (record[11] & 255) * 256 + (record[12] & 255);
            // Each year byte is an offset added to 2000.
            stop.validFrom = new Time((byte)(record[13] & 255), (byte)(record[14] & 255), (short)(2000 + (short)(record[15] & 255)));
            stop.validTo = new Time((byte)(record[16] & 255), (byte)(record[17] & 255), (short)(2000 + (short)(record[18] & 255)));
            // Any non-zero flag byte counts as true.
            if ((byte)(record[19] & 255) == 0) {
                stop.weekday = false;
            } else {
                stop.weekday = true;
            }

            if ((byte)(record[20] & 255) == 0) {
                stop.holiday = false;
            } else {
                stop.holiday = true;
            }

            this.stops.addElement(stop);
        }

        // Only the stop stream is closed; the link stream stays open for loadLinks.
        this.closeStreams();
    }

    public final void loadLinks(ProgressListener listener) throws Exception {
        // As in loadStops, the two header bytes are read again from the start.
        this.linkStream.reset();
        byte[] transferHeader = new byte[1];
        this.linkStream.read(transferHeader);
        this.transferCount = (short)(transferHeader[0] & 255);
        byte[] linkHeader = new byte[1];
        this.linkStream.read(linkHeader);
        this.linkCount = (short)(linkHeader[0] & 255);

        for(short index = 0; index < this.transferCount; ++index) {
            listener.advance(10);
            byte[] record = new byte[5];
            this.linkStream.read(record);
            Stop transfer = new Stop();
            transfer.transfer = true;
            // Each 5-byte transfer record holds two big-endian 1-based stop numbers, stored here
            // as 0-based indexes, followed by a link type byte.
            transfer.fromIndex = (short)((record[0] & 255) * 256 + (record[1] & 255) - 1);
            transfer.toIndex = (short)((record[2] & 255) * 256 + (record[3] & 255) - 1);
            transfer.linkType = (byte)(record[4] & 255);
            if (this.transfers == null) {
                this.transfers = new Vector();
            }

            this.transfers.addElement(transfer);
        }

        for(short index = 0; index < this.linkCount; ++index) {
            listener.advance(10);
            byte[] record = new byte[3];
            this.linkStream.read(record);
            // Each link list is a 3-byte head (target count, owner number, flags) followed by that
            // many 2-byte targets.
            short targetCount = (short)(record[0] & 255);
            short ownerIndex = (short)((record[1] & 255) - 1);
            Vector owners;
            // bit 0 of the flags selects the transfer list instead of the stop list
            if ((record[2] & 1) == 0) {
                owners = this.stops;
            } else {
                // For transfers the decrement is undone, so the owner byte is used as a 0-based
                // transfer index, while for stops it is a 1-based number.
                ++ownerIndex;
                owners = this.transfers;
            }

            byte[] target = new byte[2];

            for(short targetIndex = 1; targetIndex <= targetCount; ++targetIndex) {
                this.linkStream.read(target);
                if (((Stop)owners.elementAt(ownerIndex)).links == null) {
                    ((Stop)owners.elementAt(ownerIndex)).links = new Vector();
                }

                // Bit 0 of a target's second byte picks the list in the same way: stops take a
                // 1-based number and transfers a 0-based index.
                if ((target[1] & 1) == 0) {
                    ((Stop)owners.elementAt(ownerIndex)).links.addElement(this.stops.elementAt((target[0] & 255) - 1));
                } else {
                    ((Stop)owners.elementAt(ownerIndex)).links.addElement(this.transfers.elementAt(target[0] & 255));
                }
            }
        }

        this.linkStream.close();

        // Every stop whose transfer flag is false, and whose weekday and holiday flags are not
        // both set, is then appended to its own links list.
        for(int index = 0; index < this.stops.size(); ++index) {
            if (!((Stop)this.stops.elementAt(index)).transfer && !(((Stop)this.stops.elementAt(index)).weekday & ((Stop)this.stops.elementAt(index)).holiday)) {
                ((Stop)this.stops.elementAt(index)).links.addElement(this.stops.elementAt(index));
            }
        }
    }

    private static int getImageColor(String path) throws Exception {
        Image image = Image.createImage(path);
        short width = (short)image.getWidth();
        short height = (short)image.getHeight();
        int[] pixels = new int[(width + 1) * (height + 1)];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        // pixels is larger than the image, and the index reduces to width * height - 1, the
        // bottom-right pixel: for a 10 by 8 image it is 99 - 19 - 1 = 79. The mask drops the alpha
        // byte and leaves the RGB value.
        return pixels[pixels.length - (width + 1 + height) - 1] & 16777215;
    }

    public final void loadVehicleIcons(short fontSize) throws Exception {
        short size;
        if (CalendarUtils.visible) {
            this.vehicleIcons = new Vector();
            // The set is chosen by fontSize + 3: 19 or more uses the 19 icons, 15 to 18 the 15
            // icons, and anything smaller the 8 icons. A fontSize of 14 gives 17 and so the 15
            // set.
            if ((size = (short)(fontSize + 3)) >= 19) {
                // Icons are added as bus, tram, trolleybus, so a stop's iconIndex of 0, 1 or 2
                // selects them in that order. In each image, the colour returned by getImageColor
                // for that same file is made transparent.
                this.vehicleIcons.addElement(new VehicleIcon(ImageUtil.withTransparent(Image.createImage("/Data/bus19.PNG"), getImageColor("/Data/bus19.PNG")), "Autobus"));
                this.vehicleIcons.addElement(new VehicleIcon(ImageUtil.withTransparent(Image.createImage("/Data/tra19.PNG"), getImageColor("/Data/tra19.PNG")), "Elektri\u010dka"));
                this.vehicleIcons.addElement(new VehicleIcon(ImageUtil.withTransparent(Image.createImage("/Data/tro19.PNG"), getImageColor("/Data/tro19.PNG")), "Trolejbus"));
            } else if (size >= 15) {
                this.vehicleIcons.addElement(new VehicleIcon(ImageUtil.withTransparent(Image.createImage("/Data/bus15.PNG"), getImageColor("/Data/bus15.PNG")), "Autobus"));
                this.vehicleIcons.addElement(new VehicleIcon(ImageUtil.withTransparent(Image.createImage("/Data/tra15.PNG"), getImageColor("/Data/tra15.PNG")), "Elektri\u010dka"));
                this.vehicleIcons.addElement(new VehicleIcon(ImageUtil.withTransparent(Image.createImage("/Data/tro15.PNG"), getImageColor("/Data/tro15.PNG")), "Trolejbus"));
            } else {
                this.vehicleIcons.addElement(new VehicleIcon(ImageUtil.withTransparent(Image.createImage("/Data/bus8.PNG"), getImageColor("/Data/bus8.PNG")), "Autobus"));
                this.vehicleIcons.addElement(new VehicleIcon(ImageUtil.withTransparent(Image.createImage("/Data/tra8.PNG"), getImageColor("/Data/tra8.PNG")), "Elektri\u010dka"));
                this.vehicleIcons.addElement(new VehicleIcon(ImageUtil.withTransparent(Image.createImage("/Data/tro8.PNG"), getImageColor("/Data/tro8.PNG")), "Trolejbus"));
            }
        } else {
            // With icons off, vehicleIcons is null and drawItem draws names only.
            this.vehicleIcons = null;
        }
    }

    private void closeStreams() {
        try {
            this.stopStream.close();
        } catch (Exception e) {
        }

    }

    /**
     * -2 gives the number of loaded stops, -1 the header count, and a row index gives that stop's
     * count, which loadStops sets to 1.
     */
    public final short getCount(short index) {
        short count = 0;
        if (index == -2) {
            count = (short)this.stops.size();
        }

        if (index == -1) {
            count = this.stopCount;
        }

        if (index > -1) {
            count = ((Stop)this.stops.elementAt(index)).count;
        }

        return count;
    }

    public final short getItemIndex(short index) {
        // Maps a row to its stop's 0-based position, which is number - 1.
        return ((Stop)this.stops.elementAt(index)).stopIndex;
    }

    public final short getLastVisibleIndex() {
        short result = 0;

        // Returns the last row that is not a continuation; an empty list returns 0.
        for(short index = (short)(this.stops.size() - 1); index >= 0; --index) {
            if (!this.isContinuation(index)) {
                result = index;
                break;
            }
        }

        return result;
    }

    public final boolean isWrapped(short index) {
        return ((Stop)this.stops.elementAt(index)).wrapped;
    }

    public final boolean isContinuation(short index) {
        return ((Stop)this.stops.elementAt(index)).continuation;
    }

    public final boolean isSelectable(short index) {
        return ((Stop)this.stops.elementAt(index)).selectable;
    }

    public final Vector getNames() {
        return this.names;
    }

    /**
     * Align 2 centres on half of CalendarUtils.scrollX and align 3 right-aligns to x, shifting the icon
     * and name left by the name width plus the icon gap.
     */
    public final void drawItem(Graphics graphics, int x, int y, short index, byte align, boolean selected) {
        graphics.setFont(CalendarUtils.softKeyFont);
        short iconWidth = 0;
        if (CalendarUtils.visible && this.vehicleIcons != null) {
            // The 4 added to the icon width is the gap before the name.
            iconWidth = (short)(((VehicleIcon)this.vehicleIcons.elementAt(((Stop)this.stops.elementAt(index)).iconIndex)).image.getWidth() + 4);
            short iconHeight = (short)((VehicleIcon)this.vehicleIcons.elementAt(((Stop)this.stops.elementAt(index)).iconIndex)).image.getHeight();
            // The icon is centred vertically in a row softKeyFontHeight + 3 tall: with a 13-pixel
            // font and a 12-pixel icon it sits 2 pixels below y.
            graphics.drawImage(((VehicleIcon)this.vehicleIcons.elementAt(((Stop)this.stops.elementAt(index)).iconIndex)).image, x + (align == 2 ? -(CalendarUtils.scrollX / 2) + 3 : (align == 3 ? -CalendarUtils.softKeyFont.stringWidth(((Stop)this.stops.elementAt(index)).name) - iconWidth : 0)), y + (CalendarUtils.softKeyFontHeight + 3 - iconHeight) / 2, Graphics.TOP | Graphics.LEFT);
        }

        // For align 2 the added iconWidth cancels out, so the name starts half its own width left
        // of x.
        graphics.drawString(((Stop)this.stops.elementAt(index)).name, x + iconWidth + (align == 2 ? -(CalendarUtils.softKeyFont.stringWidth(((Stop)this.stops.elementAt(index)).name) / 2) - iconWidth : (align == 3 ? -CalendarUtils.softKeyFont.stringWidth(((Stop)this.stops.elementAt(index)).name) - iconWidth : 0)), y + 1, Graphics.TOP | Graphics.LEFT);
    }
}
