/*
 * Keeps favourite timetable entries in the record store "oblibene" and shows them as rows of a
 * list. saveFavorite adds one record per request. loadFavorites reads every record into the
 * parallel items and labels vectors, giving one row per wrapped line of the description.
 * loadFavorite and deleteFavorite turn a row index back into a record id through items, so they
 * rely on loadFavorites having filled it. loadFavorite leaves its result in savedDirection,
 * savedStop and savedRow, and looks the stop up in the RouteData passed to the constructor.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class FavoritesStore extends ListSource {
   private short itemCount;
   private RecordStore store;
   /**
    * Used only by loadFavorite, to turn a saved 1-based stop number into a Stop from routes.stops.
    */
   private RouteData routes;
   /**
    * savedDirection, savedStop and savedRow are written by loadFavorite from the record behind the
    * chosen row.
    */
   public byte savedDirection;
   public Stop savedStop;
   public short savedRow;
   /**
    * labels and items run in parallel, so entry i of each describes row i; both stay null until
    * loadFavorites runs.
    */
   public Vector labels = null;
   public Vector items = null;

   public FavoritesStore(RouteData routes, Session session, Screen screen) {
      this.routes = routes;
   }

   /**
    * Record layout, read in write order: label UTF, description UTF, direction byte, 1-based stop
    * number short, row short, day index byte.
    */
   public final void loadFavorite(short index) throws Exception {
      this.store = RecordStore.openRecordStore("oblibene", false);
      if (this.store != null) {
         this.store.enumerateRecords(null, null, true);
         // items holds one cell per displayed row, and every row of a wrapped entry carries the
         // same recordId, so any of its rows loads that record.
         byte[] record = this.store.getRecord(((ItemCell)this.items.elementAt(index)).recordId);
         ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
         DataInputStream in = new DataInputStream(byteStream);
         // The label and description strings are read only to move past them.
         in.readUTF();
         in.readUTF();
         this.savedDirection = in.readByte();
         // The stored number is 1-based, so a stored 1 selects routes.stops element 0.
         short stopIndex = (short)(in.readShort() - 1);
         this.savedStop = (Stop)this.routes.stops.elementAt(stopIndex);
         this.savedRow = in.readShort();
         // The trailing day index byte is read but not kept.
         in.readByte();
         this.store.closeRecordStore();
         byteStream.close();
         in.close();
      }

   }

   public final void saveFavorite(SaveRequest request) throws Exception {
      // Passing true creates the store on the first save, while the other methods open it with
      // false.
      this.store = RecordStore.openRecordStore("oblibene", true);
      this.store.enumerateRecords(null, null, true);
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(byteStream);
      try {
         out.writeUTF(request.route.name);
         // The description is the name of the stop on the chosen timetable row, followed by the
         // name of the stop on row 0 in parentheses; both are looked up through stopNames by stop
         // id, so stops named A and B give "A (B)".
         out.writeUTF((new StringBuffer()).append(request.stopNames.nameOf(request.stopNames.indexOf(((StopRow)request.timetable.rows.elementAt(request.row)).stopId))).append(" (").append(request.stopNames.nameOf(request.stopNames.indexOf(((StopRow)request.timetable.rows.elementAt(0)).stopId))).append(")").toString());
         out.writeByte(request.timetable.direction);
         out.writeShort(request.route.number);
         out.writeShort(request.row);
         out.writeByte(request.calendar.findDayIndex((short)0, (byte)0));
         byte[] record = byteStream.toByteArray();
         this.store.addRecord(record, 0, record.length);
      } finally {
         this.store.closeRecordStore();
      }
      byteStream.close();
      out.close();
      this.store = null;
   }

   public final void deleteFavorite(short index) throws Exception {
      this.store = RecordStore.openRecordStore("oblibene", false);
      if (this.store != null) {
         this.store.enumerateRecords(null, null, true);
         // Deleting through any row of a wrapped entry removes the whole record. items and labels
         // are left unchanged and still list it until loadFavorites runs again.
         this.store.deleteRecord(((ItemCell)this.items.elementAt(index)).recordId);
         this.store.closeRecordStore();
         this.store = null;
      }

   }

   public final void clearFavorites() throws Exception {
      this.store = RecordStore.openRecordStore("oblibene", false);
      if (this.store != null) {
         // Not kept updated: a kept-updated enumeration is rebuilt by each delete and skips the next record.
         RecordEnumeration enumeration = this.store.enumerateRecords(null, null, false);

         while(enumeration.hasNextElement()) {
            this.store.deleteRecord(enumeration.nextRecordId());
         }

         this.store.closeRecordStore();
         this.store = null;
      }

   }

   public final void loadFavorites() throws Exception {
      // Both vectors are replaced first, so a store with no records leaves them empty rather than
      // holding stale rows.
      this.labels = new Vector();
      this.items = new Vector();
      this.store = RecordStore.openRecordStore("oblibene", false);
      if (this.store != null) {
         RecordEnumeration enumeration = this.store.enumerateRecords(null, null, true);

         while(enumeration.hasNextElement()) {
            int recordId = enumeration.nextRecordId();
            byte[] record = this.store.getRecord(recordId);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
            DataInputStream in = new DataInputStream(byteStream);
            ItemCell item = new ItemCell(this);
            LabelCell label = new LabelCell(this);
            label.text = in.readUTF();
            // The label column is as wide as "9999" in the bold font, so every entry's description
            // starts at the same x. The wrap width below subtracts this width and the 4-pixel gap
            // that drawItem leaves after it.
            label.width = (short)CalendarUtils.softKeyBoldFont.stringWidth("9999");
            // the description is wrapped into lines fitting beside the label
            Vector lines = CalendarUtils.wrapText(CalendarUtils.scrollX - 4 - label.width, in.readUTF(), null, CalendarUtils.softKeyFont);
            // The first wrapped line becomes the head row. Every row of the entry stores the full
            // line count and the same record id.
            item.continuation = false;
            item.text = (String)lines.elementAt(0);
            item.lineCount = (short)lines.size();
            item.selectable = true;
            item.wrapped = lines.size() > 1;
            item.recordId = (short)recordId;
            if (this.labels == null) {
               this.labels = new Vector();
            }

            if (this.items == null) {
               this.items = new Vector();
            }

            this.labels.addElement(label);
            this.items.addElement(item);
            // Each further line gets its own continuation row, paired with a blank label of the
            // same width, which keeps labels and items index-aligned. A description wrapped into 3
            // lines adds 3 items and the labels [label, " ", " "].
            if (lines.size() > 1) {
               for(short line = 1; line < lines.size(); ++line) {
                  ItemCell continuation = new ItemCell(this);
                  continuation.continuation = true;
                  continuation.text = (String)lines.elementAt(line);
                  continuation.lineCount = (short)lines.size();
                  continuation.selectable = true;
                  continuation.wrapped = lines.size() > 1;
                  continuation.recordId = (short)recordId;
                  LabelCell emptyLabel = new LabelCell(this);
                  emptyLabel.text = " ";
                  emptyLabel.width = label.width;
                  this.items.addElement(continuation);
                  this.labels.addElement(emptyLabel);
               }
            }
         }

         this.store.closeRecordStore();
      }

   }

   /**
    * -2 gives the number of rows, -1 the itemCount field, and a row index gives the line count of
    * the entry that row belongs to.
    */
   public final short getCount(short index) {
      short count = 0;
      if (index == -2) {
         count = (short)this.items.size();
      }

      if (index == -1) {
         count = this.itemCount;
      }

      if (index > -1) {
         count = ((ItemCell)this.items.elementAt(index)).lineCount;
      }

      return count;
   }

   public final short getItemIndex(short index) {
      return 0;
   }

   public final boolean isWrapped(short index) {
      return ((ItemCell)this.items.elementAt(index)).wrapped;
   }

   public final boolean isContinuation(short index) {
      return ((ItemCell)this.items.elementAt(index)).continuation;
   }

   public final boolean isSelectable(short index) {
      return ((ItemCell)this.items.elementAt(index)).selectable;
   }

   /**
    * Scans back from the last row to the first row that is not a continuation, which is the head
    * row of the last entry; an empty list returns 0.
    */
   public final short getLastVisibleIndex() {
      short result = 0;

      for(short index = (short)(this.items.size() - 1); index >= 0; --index) {
         if (!this.isContinuation(index)) {
            result = index;
            break;
         }
      }

      return result;
   }

   public final Vector getNames() {
      return null;
   }

   public final void drawItem(Graphics graphics, int x, int y, short index, byte align, boolean selected) {
      graphics.setFont(CalendarUtils.softKeyBoldFont);
      // All three draws use the same x shift: for align 2 it moves left by half of scrollX less 3,
      // for align 3 it moves left by the width of the row's text, and otherwise there is no shift.
      graphics.drawString(((LabelCell)this.labels.elementAt(index)).text, x + (align == 2 ? -(CalendarUtils.scrollX / 2) + 3 : (align == 3 ? -CalendarUtils.softKeyFont.stringWidth(((ItemCell)this.items.elementAt(index)).text) : 0)), y + 1, Graphics.TOP | Graphics.LEFT);
      // When drawing in colorLight, a 3-pixel bar in colorPanel is filled just right of the label,
      // starting one pixel above the row and softKeyFontHeight + 3 tall; the previous colour is
      // then restored.
      if (graphics.getColor() == CalendarUtils.colorLight) {
         int color = graphics.getColor();
         graphics.setColor(CalendarUtils.colorPanel);
         graphics.fillRect(((LabelCell)this.labels.elementAt(index)).width + x + (align == 2 ? -(CalendarUtils.scrollX / 2) + 3 : (align == 3 ? -CalendarUtils.softKeyFont.stringWidth(((ItemCell)this.items.elementAt(index)).text) : 0)), y - 1, 3, 1 + CalendarUtils.softKeyFontHeight + 1 + 1);
         graphics.setColor(color);
      }

      graphics.setFont(CalendarUtils.softKeyFont);
      // The text starts 4 pixels after the label column, the same gap loadFavorites allowed for
      // when wrapping.
      graphics.drawString(((ItemCell)this.items.elementAt(index)).text, ((LabelCell)this.labels.elementAt(index)).width + x + 4 + (align == 2 ? -(CalendarUtils.scrollX / 2) + 3 : (align == 3 ? -CalendarUtils.softKeyFont.stringWidth(((ItemCell)this.items.elementAt(index)).text) : 0)), y + 1, Graphics.TOP | Graphics.LEFT);
   }
}
