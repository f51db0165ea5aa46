/*
 * Reads the departure records of one route from a binary timetable stream, keeps those whose day
 * period, day rule, segment items and extra pairs pass the filters, and stores them in 24 per-hour
 * lists. Either load method must run before the query methods, which read departuresByHour,
 * timetable and routeIndex; buildTimeRows also reads stopNames, which only loadDepartures assigns.
 * When routeFilter is set, a load asks that other request for a departure at the stored hour,
 * minute and column, so the filter must be loaded first. Each load resets the stream before
 * reading, and copies share that stream.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

/** Holds the departures of one route, grouped by hour, read from the binary timetable data. */
public final class SaveRequest {

	/**
	 * The stop whose record block is read, from its dataOffset.
	 */
	public Stop route;
	public Timetable timetable;
	public StopNames stopNames;
	public CalendarData calendar;
	/**
	 * Day entry chosen by dayIndex in the last loadDepartures call.
	 */
	public DayItem currentEntry;
	/**
	 * Position of the selected row in timetable.rows, before the conversion to a rule column.
	 */
	public short row;
	public byte dayIndex;
	private ByteArrayInputStream dataStream;
	/**
	 * Scratch flag for the record being decoded; it is set again for every record.
	 */
	private boolean matched;
	/**
	 * Second request whose loaded departures narrow the selected items; null turns that filter
	 * off.
	 */
	public SaveRequest routeFilter; 
	/**
	 * Hour, minute and column are the query passed to routeFilter.findDepartureExcluding during a
	 * load.
	 */
	public byte hour;
	public byte minute;
	public short column;
	
	
	/**
	 * Null until the first departure is kept; then 24 slots, each null or a Vector of Departure in
	 * the order records were read.
	 */
	public Vector departuresByHour;
	/**
	 * Index of the selected row's stop in stopNames; it is compared with each rule's routeIndex.
	 */
	public short routeIndex;
	/**
	 * Widest entry measured by loadDepartures: minute text width, plus 1, plus the item label
	 * width with padding.
	 */
	public short maxWidth;
	
	
	/**
	 * Used by copy; the stream stays null and maxWidth starts at 0.
	 */
	public SaveRequest() {
		maxWidth = 0;
	}

	/** Reads the binary timetable file from resources into the request stream. */
	public SaveRequest(String assetName, SaveRequest routeFilter, ProgressListener progress) {
		ResourceReader stream = new ResourceReader();
		dataStream = stream.open(assetName, progress);
		this.routeFilter = routeFilter;
	}
	
							
	/**
	 * Shares the stream and filter references with this request; loaded departures and other
	 * fields are not carried over.
	 */
	public final SaveRequest copy() {
		SaveRequest clone = new SaveRequest( );
		clone.dataStream = this.dataStream;
		clone.routeFilter = this.routeFilter;
		return clone;
	}
	
	/** Loads the departures of a route into per-hour lists, collects their items and measures the widest entry. */
		public final void loadDepartures(byte dayCode, Stop stop, Timetable timetable, StopNames stopNames,  short row, CalendarData data, byte dayIndex, byte hour, byte minute, short column,
			ProgressListener progress) throws Exception {

		DayItem entry;
		byte[] headerBytes;
		short trueRow;

		byte[] ruleBytes;
		short filterId;
		Departure departure;
		byte segment;
		boolean hasRules;
		byte[] segmentIds;
		byte itemCount;
		short atNoteAdded;
		short blockCount;
		short i;
		short pairCount;
		DayItem itemRef;
		short blockIndex;
		boolean hasExtra;
		short trueHour;
		byte[] countByte;
		short trueMinute;
		byte[] pairs;

	this.hour = hour;
	this.minute = minute;
	this.column = column;
	
	Vector filterItems = null;
	
	if (this.routeFilter != null) {
		
		// The filter's own departuresByHour and routeIndex are searched, so it must have been
		// loaded already. A result with null items also leaves filterItems null.
		if (this.routeFilter.findDepartureExcluding(this.hour, this.minute, this.column) != null) filterItems = 
			this.routeFilter.findDepartureExcluding(this.hour, this.minute, this.column).items;
			else
			filterItems = null;
		}
	
	this.row = row;
	this.dayIndex = dayIndex;
	maxWidth = 0;
	// dayIndex picks the day entry; its dayNumber drives the label rules in the loop.
	currentEntry = (DayItem) data.days.elementAt(dayIndex);
	// dayNumber feeds the "X", digit and "+" label rules for selected items.
	byte dayNumber = ((DayItem) data.days.elementAt(dayIndex)).dayNumber;

	departuresByHour = null;
	this.stopNames = stopNames;
	this.timetable = timetable;
	route = stop;
	calendar = data;

	// The stop of the selected row gives routeIndex; the check after the extra list uses it to
	// drop departures whose rule points back at this route.
	routeIndex = stopNames.indexOf(((StopRow) timetable.rows.elementAt(row)).stopId);

	trueRow = row;
	// Converts the row position to a rule column. Each head row before row subtracts
	// spanOf(i) - 1. Example: row 5 with a head row of span 3 at row 0 gives 5 - 2 = 3. The
	// +1 below then gives 4, because rule columns start at 1.
	for (i = 0; i < row; i = (short) (i + 1)) {

		if (!((StopRow) timetable.rows.elementAt(i)).continuation) {
			trueRow -= (short) (timetable.spanOf(i) - 1);
		}
	}

	// Rule columns start at 1, so enabled[] and offsets[] are indexed by trueRow directly.
	trueRow = (short) (trueRow + 1);
	// Extra pairs whose first byte equals this column are applied to the departure.
	short selectedColumn = ((StopRow) timetable.rows.elementAt(row)).column;

	// The period is one bit, so any positive dayCode is treated as 1. Zero stays 0, and a negative
	// dayCode matches no record.
	if (dayCode > 0)
		dayCode = 1;

	// Reset goes back to the stream's mark, its start unless marked, so each load reads the route
	// block from its offset again.
	dataStream.reset();
	dataStream.skip((long) stop.dataOffset);

	headerBytes = new byte[2];
	dataStream.read(headerBytes);
	// The block count is a big-endian unsigned 16-bit value. Bytes 0x01, 0x2C give 256 + 44 = 300
	// records.
	blockCount = (short) ((short) (headerBytes[0] & 255) * 256 + (short) (headerBytes[1] & 255));

	System.out.println(stop.name + " | " + blockCount);

	if (progress != null) {
		progress.total = blockCount;
	}

	blockIndex = 1;
	while (blockIndex <= blockCount) {

		if (progress != null) {
			progress.advance(1);
		}

		System.out.println(blockIndex + " / " + blockCount);

		// Record layout: byte 0 is the 1-based day rule, byte 1 holds the hour in its low 5 bits,
		// and byte 2 holds the minute in its low 6 bits. Byte 3 holds the extra flag in bit 0, the
		// period in bit 1 and the segment count in bits 2 to 5.
		ruleBytes = new byte[4];
		dataStream.read(ruleBytes);
		matched = true;

		departure = new Departure();
		departure.dayRuleIndex = (short) (ruleBytes[0] & 255);
		departure.period = (byte) ((ruleBytes[3] & 2) / 2);
		departure.hour = (byte) (ruleBytes[1] & 31);
		departure.minute = (byte) (ruleBytes[2] & 63);
		departure.baseHour = departure.hour;
		departure.baseMinute = departure.minute;

		if (departure.period != dayCode) {

			matched = false;
		} else {

			// The rule must serve this column; its offset then moves the base time. Hour 23,
			// minute 50 and offset 25 give minute 75 % 60 = 15 and hour (23 + 75 / 60) % 24 = 0.
			if (((DayRule) timetable.rules.elementAt(departure.dayRuleIndex - 1)).enabled[trueRow]) {

				trueMinute = (short) departure.minute;
				trueHour = (short) departure.hour;

				departure.minute = (byte) ((trueMinute + ((DayRule) timetable.rules.elementAt(departure.dayRuleIndex - 1)).offsets[trueRow]) % 60);
				departure.hour = (byte) ((trueHour + (trueMinute + ((DayRule) timetable.rules.elementAt(departure.dayRuleIndex - 1)).offsets[trueRow])
						/ 60) % 24);
				matched = true;
			} else {
				matched = false;
			}
		}

		atNoteAdded = 0;

		// Byte 3 = 23 (binary 10111) gives itemCount 20 / 4 = 5, hasExtra true and period 1. Up to
		// 15 segment ids follow the rule bytes.
		itemCount = (byte) ((ruleBytes[3] & 60) / 4);
		hasExtra = (ruleBytes[3] & 1) != 0;

		if (matched) {

			segmentIds = new byte[itemCount];
			dataStream.read(segmentIds);

			// From here a kept departure needs no segments, no selected entries, or at least one
			// selected entry that passes a label rule.
			matched = false;
			if (itemCount == 0)
				matched = true;
			hasRules = false;

			segment = 1;
			while (segment <= itemCount) {

				// Each segment id is an unsigned index into data.entries; the entry there starts a
				// chain walked through next.
				entry = data.entries[(short) (segmentIds[segment - 1] & 255)];

				while (entry != null) {

					if (!entry.selected) {
						if (entry.enabled) {

							// addItem skips an entry already in the list, so a chain repeated
							// across segments adds each item once.
							departure.items = addItem(departure.items, entry);
							// atNoteAdded marks that an "@" item already came from the segments.
							// After that, "@" entries in the extra list are not added.
							if (entry.code.compareTo("@") == 0)
								atNoteAdded = 1;
						}
					}

					if (entry.selected) {
						hasRules = true;

						// When the route filter has a departure from the stored hour, minute and
						// column, selected items match by label against that departure's items.
						// Otherwise they match by the label rules on dayNumber below.
						if (filterItems != null) {

							filterId = 0;
							while (filterId < filterItems.size()) {

								if (entry.code.compareTo(((DayItem) filterItems.elementAt(filterId)).code) == 0) {
									matched = true;
									departure.highlights = addItem(departure.highlights, entry);
								}

								filterId = (short) (filterId + 1);
							}

						} else {
							// "X" matches any dayNumber up to 5. A label equal to the
							// dayNumber digits also matches, as does "+" when dayNumber is 8.
							if (entry.code.compareTo("X") == 0 && dayNumber <= 5) {
								matched = true;
							} else if (entry.code.compareTo(String.valueOf(dayNumber)) == 0) {
								matched = true;
							} else if (entry.code.compareTo("+") == 0 && dayNumber == 8) {
								matched = true;
							}

							// Without a filter every selected entry becomes a highlight, whether
							// or not it matched; with a filter only matching entries are added.
							departure.highlights = addItem(departure.highlights, entry);
						}
					}

					entry = entry.next;
				}

				segment = (byte) (segment + 1);
			}

			if (!hasRules)
				matched = true;
		} else {
			// Skipping the unread segment ids keeps the stream aligned on the next record even
			// when this one is rejected.
			dataStream.skip((long) itemCount);
		}

		if (hasExtra) {

			countByte = new byte[1];
			dataStream.read(countByte);
			pairCount = (short) (countByte[0] & 255);

			if (matched) {
				// The extra list holds pairCount pairs of bytes: a column, then an index into
				// data.entries. Only pairs whose column equals selectedColumn are used. Three
				// pairs take 6 bytes.
				pairs = new byte[pairCount * 2];
				dataStream.read(pairs);

				if (timetable.mode != 0) {
					timetable.spanOf((short) -1);
				}

				i = 1;
				while (i <= pairCount) {
					// Each pair takes two bytes, so pair i starts at byte (i - 1) * 2 of the pairs
					// array.
					if ((short) (pairs[(i - 1) * 2] & 255) == selectedColumn) {
						itemRef = data.entries[(short) (pairs[(i - 1) * 2 + 1] & 255)];

						// An "@" item from the extra list is added only when the segments did not
						// already add one.
						if (itemRef.code.compareTo("@") != 0 || (atNoteAdded != 1)) {

							departure.items = addItem(departure.items, data.entries[(short) (pairs[(i - 1) * 2 + 1] & 255)]);
						}
					}

					i = (short) (i + 1);
				}

			} else {

				// A rejected record still has its pair bytes skipped so the next record starts at
				// the right place.
				dataStream.skip((long) (pairCount * 2));
			}
		}

		// A departure is dropped when its rule belongs to this route and its rule column equals
		// the converted row, even if it passed every filter above.
		if (departure.period == dayCode && ((DayRule) timetable.rules.elementAt(departure.dayRuleIndex - 1)).enabled[trueRow]
				&& ((DayRule) this.timetable.rules.elementAt(departure.dayRuleIndex - 1)).routeIndex == routeIndex
				&& ((DayRule) this.timetable.rules.elementAt(departure.dayRuleIndex - 1)).column == trueRow) {
			matched = false;
		}

		if (matched) {
			

			if (departuresByHour == null) {
				departuresByHour = new Vector();
				// setSize(24) fills the slots with null so each hour can be set by index.
				departuresByHour.setSize(24);
			}

			if (departure.hour > 23 || departure.hour < 0) {
			} else {

				if (departuresByHour.elementAt(departure.hour) == null) {
					departuresByHour.setElementAt(new Vector(), departure.hour);
				}

				((Vector) departuresByHour.elementAt(departure.hour)).addElement(departure);

				// The entry width is the minute text, one fixed unit, and the labels plus three
				// units of padding, or one unit when there are no labels. Minute width 12 and
				// label width 20 give 12 + 1 + 23 = 36.
				short minuteWidth = (short) CalendarUtils.titleFont.stringWidth(CalendarUtils.padTwoDigits(departure.minute));
				short FIXED_WIDTH = 1;

				short labelLen = CalendarUtils.measureItems(departure.items, CalendarUtils.titleFont, CalendarUtils.showLabels,
						CalendarUtils.showIcons, false);
				if (labelLen == 0)
					labelLen = 1;
				else
					labelLen = (short) (labelLen + 2 + 1);
				short totalLen = (short) (minuteWidth + FIXED_WIDTH + labelLen);

				if (maxWidth < totalLen)
					maxWidth = totalLen;
			}
		}

		blockIndex = (short) (blockIndex + 1);
	}
}
/** Loads the departures of a route into per-hour lists without collecting items or measuring widths. */
public final void loadDeparturesQuietly(byte dayCode, Stop stop, Timetable timetable, StopNames stopNames, short row, CalendarData data,
			byte dayIndex, byte hour, byte minute, short column) throws Exception {

		DayItem entry;
		short initialRule;
		byte[] ruleBytes;
		byte[] segmentIds;
		byte itemCount;
		short blockCount;
		short blockIndex;
		byte[] headerBytes;
		boolean hasExtra;
		boolean hasRules;
		short trueMinute;
		byte segment;
		short trueHour;
		byte[] countByte;
		short pairCount;
		Vector filterItems;
	
		this.hour = hour;
		this.minute = minute;
		this.column = column;
		
		filterItems = null;
		
		if (this.routeFilter != null) {
			
			if (this.routeFilter.findDepartureExcluding(this.hour, this.minute, this.column) != null) filterItems = 
				this.routeFilter.findDepartureExcluding(this.hour, this.minute, this.column).items;
				else
				filterItems = null;
			}

	
		byte dayNumber = ((DayItem) data.days.elementAt(dayIndex)).dayNumber;

		departuresByHour = null;
		this.timetable = timetable;
		

		// routeIndex comes from the stop of the selected row, as in loadDepartures.
		routeIndex = stopNames.indexOf(((StopRow) timetable.rows.elementAt(row)).stopId);

		// Converts the row position to a rule column as loadDepartures does, skipping continuation
		// rows. Fields such as stopNames, route and maxWidth keep the values from the previous
		// load.
		initialRule = row;
		for (short i = 0; i < row; i = (short) (i + 1)) {
			if (!((StopRow) timetable.rows.elementAt(i)).continuation) {
				initialRule -= (short) (timetable.spanOf(i) - 1);
			}
		}
		initialRule = (short) (initialRule + 1);

		if (dayCode > 0)
			dayCode = 1;

		dataStream.reset();
		dataStream.skip((long) stop.dataOffset);

	
		headerBytes = new byte[2];
		dataStream.read(headerBytes);
		blockCount = (short) ((short) (headerBytes[0] & 255) * 256 + (short) (headerBytes[1] & 255));

		blockIndex = 1;
		while (blockIndex <= blockCount) {//loops through all departures on selected route

			ruleBytes = new byte[4];
			dataStream.read(ruleBytes);
			matched = true;

		
			Departure departure = new Departure();
			departure.dayRuleIndex = (short) (ruleBytes[0] & 255);
			departure.period = (byte) ((ruleBytes[3] & 2) / 2);
			departure.hour = (byte) (ruleBytes[1] & 31);
			departure.minute = (byte) (ruleBytes[2] & 63);
			departure.baseHour = departure.hour;
			departure.baseMinute = departure.minute;

			if (departure.period != dayCode) {
				matched = false;
			} else {
				// Same offset arithmetic as loadDepartures: minute wraps at 60, and the carry is
				// added to the hour modulo 24.
				if (((DayRule) timetable.rules.elementAt(departure.dayRuleIndex - 1)).enabled[initialRule]) {
					trueMinute = (short) departure.minute;
					trueHour = (short) departure.hour;
					departure.minute = (byte) ((trueMinute + ((DayRule) timetable.rules.elementAt(departure.dayRuleIndex - 1)).offsets[initialRule]) % 60);
					departure.hour = (byte) ((trueHour + (trueMinute + ((DayRule) timetable.rules.elementAt(departure.dayRuleIndex - 1)).offsets[initialRule])
							/ 60) % 24);
					matched = true;
				} else {
					matched = false;
				}
			}

			itemCount = (byte) ((ruleBytes[3] & 60) / 4);
			hasExtra = (ruleBytes[3] & 1) != 0;

			// Selected entries decide the match as in loadDepartures, but no items or highlights
			// are collected on the departure.
			if (matched) {
				segmentIds = new byte[itemCount];
				dataStream.read(segmentIds);
				matched = false;
				if (itemCount == 0)
					matched = true;
				hasRules = false;

				segment = 1;
				while (segment <= itemCount) {
					entry = data.entries[(short) (segmentIds[segment - 1] & 255)];

					while (entry != null) {
						if (entry.selected) {
							hasRules = true;

							if (filterItems != null) {
			
								short filterId = 0;
								while (filterId < filterItems.size()) {

									if (entry.code.compareTo(((DayItem) filterItems.elementAt(filterId)).code) == 0) {
										matched = true;
								
									}

									filterId = (short) (filterId + 1);

								}

							} else if ((entry.code.compareTo("X") == 0 && dayNumber <= 5)
									|| entry.code.compareTo(String.valueOf(dayNumber)) == 0
									|| (entry.code.compareTo("+") == 0 && dayNumber == 8)) {
								matched = true;
							}

						}

						entry = entry.next;
					}

					segment = (byte) (segment + 1);
				}

				if (!hasRules)
					matched = true;
			} else {
				dataStream.skip((long) itemCount);
			}

			if (hasExtra) {
				countByte = new byte[1];
				dataStream.read(countByte);
				pairCount = (short) (countByte[0] & 255);
				// The extra list is never applied here; its pairs are skipped only to keep the
				// stream aligned.
				dataStream.skip((long) (pairCount * 2));
			}

			// The drop rule here differs from loadDepartures. The rule column is not compared, and
			// a routeIndex of 0 disables the drop.
			if (routeIndex != 0 && departure.period == dayCode
					&& ((DayRule) timetable.rules.elementAt(departure.dayRuleIndex - 1)).enabled[initialRule]
					&& ((DayRule) this.timetable.rules.elementAt(departure.dayRuleIndex - 1)).routeIndex == routeIndex) {
				matched = false;
			}

			if (matched) {
				if (departuresByHour == null) {
					departuresByHour = new Vector();
					departuresByHour.setSize(24);
				}

				if (departuresByHour.elementAt(departure.hour) == null) {
					departuresByHour.setElementAt(new Vector(), departure.hour);
				}
			
				((Vector) departuresByHour.elementAt(departure.hour)).addElement(departure);//adds departure to vector
			}

			blockIndex = (short) (blockIndex + 1);
		}
	}

	/** Adds the item to the list, creating the list when needed, unless it is already present. */
	private static Vector addItem(Vector items, DayItem item) {
		if (items == null) {
			items = new Vector();
		}

		if (!items.contains(item)) {
			items.addElement(item);
		}

		return items;
	}

	/** Returns the route identifier for a specific departure, or -1 if missing. */
	public final short findRouteIndex(short slot, short hour) {

		if (departuresByHour == null) {
			return -1;
		} else if (departuresByHour.size() <= hour) {
			return -1;
		} else if (departuresByHour.elementAt(hour) == null) {
			return -1;
		} else if (((Vector) departuresByHour.elementAt(hour)).size() <= slot) {
			return -1;
		}

		return ((DayRule) timetable.rules.elementAt(((Departure) ((Vector) departuresByHour.elementAt(hour)).elementAt(slot)).dayRuleIndex - 1)).routeIndex;
	}

	/** Returns the distinct items of all loaded departures, or null when there are none. */
	public final Vector getDistinctItems() {
		Vector itemList;
		short bucketIndex;
		short departureIndex;
		short itemIndex;

		itemList = new Vector();

		bucketIndex = 0;
		if (departuresByHour != null) {
			while (bucketIndex < departuresByHour.size()) {
				if (departuresByHour.elementAt(bucketIndex) != null) {
					departureIndex = 0;
					while (departureIndex < ((Vector) departuresByHour.elementAt(bucketIndex)).size()) {
						if (((Departure) ((Vector) departuresByHour.elementAt(bucketIndex)).elementAt(departureIndex)).items != null) {

							itemIndex = 0;
							while (itemIndex < ((Departure) ((Vector) departuresByHour.elementAt(bucketIndex)).elementAt(departureIndex)).items
									.size()) {
								
								if (!itemList.contains(((Departure) ((Vector) departuresByHour.elementAt(bucketIndex))
										.elementAt(departureIndex)).items.elementAt(itemIndex))) {
								
									itemList.addElement(((Departure) ((Vector) departuresByHour.elementAt(bucketIndex))
											.elementAt(departureIndex)).items.elementAt(itemIndex));
								}
								itemIndex = (short) (itemIndex + 1);
								
							}
						}

						departureIndex = (short) (departureIndex + 1);
					}
				
				}

				bucketIndex = (short) (bucketIndex + 1);
			}

		}

		// Returning null instead of an empty list lets callers make a single check for "no items".
		if (itemList.size() <= 0) {
			itemList = null;
		}
		
		
		return itemList;
	}

/** Builds wrapped timetable rows for a selected departure across all stops. */
	public final TimeTableView buildTimeRows(short slot, short hour) {

		if (departuresByHour == null) {
			return null;
		} else if (departuresByHour.size() <= hour) {
			return null;
		} else if (departuresByHour.elementAt(hour) == null) {
			return null;
		} else if (((Vector) departuresByHour.elementAt(hour)).size() <= slot) {
			return null;
		}

		// Rule index is zero-based here, while enabled[] and offsets[] are indexed with
		// columnIndex + 1.
		short ruleIndex = (short) (((Departure) ((Vector) departuresByHour.elementAt(hour)).elementAt(slot)).dayRuleIndex - 1);

		TimeTableView view = new TimeTableView();
		view.rowCount = 0;
		view.rows = new Vector();
		view.times = new Vector();

		// columnIndex counts only non-continuation rows and so tracks rule columns; rowNumber and
		// rowCount count every source row.
		short columnIndex = 0;
		short rowNumber = 0;
		short stopIndex = 0;

		while (stopIndex < timetable.rows.size()) {
			if (!((StopRow) timetable.rows.elementAt(stopIndex)).continuation) {
				StopRow row = ((StopRow) timetable.rows.elementAt(stopIndex)).copy();
				row.column = columnIndex;
				// Stop times start from the base time read from the file, not from the hour and
				// minute already shifted for the selected row.
				short minuteBase = (short) ((Departure) ((Vector) departuresByHour.elementAt(hour)).elementAt(slot)).baseMinute;
				short hourBase = (short) ((Departure) ((Vector) departuresByHour.elementAt(hour)).elementAt(slot)).baseHour;
				byte stopMinute = (byte) ((minuteBase + ((DayRule) timetable.rules.elementAt(ruleIndex)).offsets[(short) (columnIndex + 1)]) % 60);
				byte stopHour = (byte) ((hourBase + (minuteBase + ((DayRule) timetable.rules.elementAt(ruleIndex)).offsets[(short) (columnIndex + 1)]) / 60)
						% 24);
				
				// The name gets the screen width minus 4 and minus the time text. A disabled
				// column measures "00:00" so its "--:--" takes the same space.
				int labelWidth = CalendarUtils.scrollX - 4 - CalendarUtils.softKeyFont.stringWidth(((DayRule) timetable.rules.elementAt(ruleIndex)).enabled[(short) (columnIndex + 1)] ? CalendarUtils.formatTime(stopHour, stopMinute) : "00:00");
				Vector lines = CalendarUtils.wrapText(
						labelWidth,
						stopNames.nameOf(stopNames.indexOf(((StopRow) timetable.rows.elementAt(stopIndex)).stopId))
								+ (((StopRow) timetable.rows.elementAt(stopIndex)).note == null ? "" : " [" + ((StopRow) timetable.rows.elementAt(stopIndex)).note + "] "),
						row.lines, CalendarUtils.softKeyFont);
				row.lineCount = (short) lines.size();
				row.text = (String) lines.elementAt(0);
				// Only the first wrapped line goes on the copied row; any later lines follow as
				// continuation rows.
				row.wrapped = lines.size() > 1;
				row.rowNumber = rowNumber;
				// A row stays highlighted only when the rule serves that column.
				row.highlighted = row.highlighted && ((DayRule) timetable.rules.elementAt(ruleIndex)).enabled[columnIndex + 1];

				DateValue time = new DateValue(
						((DayRule) timetable.rules.elementAt(ruleIndex)).enabled[(short) (columnIndex + 1)] ? CalendarUtils.formatTime(stopHour, stopMinute)
								: "--:--", (short) CalendarUtils.softKeyFont
								.stringWidth(((DayRule) timetable.rules.elementAt(ruleIndex)).enabled[(short) (columnIndex + 1)] ? CalendarUtils.formatTime(
										stopHour, stopMinute) : "00:00"));

				view.rows.addElement(row);
				view.times.addElement(time);

				short lineIndex = 1;
				while (lineIndex < lines.size()) {
					StopRow lineRow = new StopRow();
					lineRow.lineCount = row.lineCount;
					lineRow.wrapped = row.wrapped;
					lineRow.continuation = true;
					lineRow.rowNumber = rowNumber;
					lineRow.stopId = row.stopId;
					lineRow.column = columnIndex;
					lineRow.text = (String) lines.elementAt(lineIndex);
					lineRow.highlighted = row.highlighted;

					view.rows.addElement(lineRow);

					// Continuation rows get an empty time of the same width, so the time column
					// stays aligned.
					DateValue blank = new DateValue("", time.width);
					view.times.addElement(blank);

					lineIndex = (short) (lineIndex + 1);
				}

				columnIndex = (short) (columnIndex + 1);
			}

			rowNumber = (short) (rowNumber + 1);
			view.rowCount = (short) (view.rowCount + 1);
			stopIndex = (short) (stopIndex + 1);
		}

		return view;
	}

	/** Finds the first departure at or after the given hour and minute. */
	public final Departure findDepartureFrom(byte hour, byte minute) {
		Departure result = null;
		short hourCursor = (short) hour;

		if (departuresByHour != null) {

			while (hourCursor < 24) {
				if (departuresByHour.elementAt(hourCursor) != null) {

					short departureMax = (short)((Vector) departuresByHour.elementAt(hourCursor)).size();
					
					for (byte departureCursor = 0; departureCursor < departureMax; ++departureCursor) {
						if (((Departure) ((Vector) departuresByHour.elementAt(hourCursor)).elementAt(departureCursor)).minute >= minute
								|| ((Departure) ((Vector) departuresByHour.elementAt(hourCursor)).elementAt(departureCursor)).hour != hour) {
							result = (Departure) ((Vector) departuresByHour.elementAt(hourCursor)).elementAt(departureCursor);
							break;
						}
					}
				}

				if (result != null) {
					break;
				}

				++hourCursor;
			}
		}

		return result;
	}

	/** Finds the first departure at or after the given hour and minute whose rule belongs to another route; a column of -1 accepts any column. */
	public final Departure findDepartureExcluding(byte hour, byte minute, short column) {
		Departure result = null;
		short hourCursor = (short) hour;

		if (departuresByHour != null) {

			while (hourCursor < 24) {
				if (departuresByHour.elementAt(hourCursor) != null) {

					short departureMax = (short)((Vector) departuresByHour.elementAt(hourCursor)).size();
					
					for (byte departureCursor = 0; departureCursor < departureMax; ++departureCursor) {
						
						
						if (column != -1) {
							
							// The given column is zero-based, so one is added to reach the rule's
							// 1-based enabled entry.
							if (((DayRule) timetable.rules.elementAt(((Departure) ((Vector) departuresByHour.elementAt(hourCursor)).elementAt(departureCursor)).dayRuleIndex - 1)).enabled[column + 1] &&
									(((Departure) ((Vector) departuresByHour.elementAt(hourCursor)).elementAt(departureCursor)).minute >= minute
											|| ((Departure) ((Vector) departuresByHour.elementAt(hourCursor)).elementAt(departureCursor)).hour != hour) &&
											((DayRule) timetable.rules.elementAt(((Departure) ((Vector) departuresByHour.elementAt(hourCursor)).elementAt(departureCursor)).dayRuleIndex - 1)).routeIndex != routeIndex) {
											result = (Departure) ((Vector) departuresByHour.elementAt(hourCursor)).elementAt(departureCursor);
											break;
									}
							
						}	else
							
						if (
								(((Departure) ((Vector) departuresByHour.elementAt(hourCursor)).elementAt(departureCursor)).minute >= minute
											|| ((Departure) ((Vector) departuresByHour.elementAt(hourCursor)).elementAt(departureCursor)).hour != hour) &&
											((DayRule) timetable.rules.elementAt(((Departure) ((Vector) departuresByHour.elementAt(hourCursor)).elementAt(departureCursor)).dayRuleIndex - 1)).routeIndex != routeIndex) {
											result = (Departure) ((Vector) departuresByHour.elementAt(hourCursor)).elementAt(departureCursor);
											break;
									}
						
					}
				}

				// Breaking here stops the hour scan at the first bucket that produced a result.
				if (result != null) {
					break;
				}

				++hourCursor;
			}
		}

		return result;
	}
}
