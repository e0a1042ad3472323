package unnamed;

import com.ixvovio.game.GameMIDletDEER;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Loads resources on a background thread. Flag bits per resource: 1 stored in a record store, 2
 * file in the jar, 4 preload, 8 loaded, 16 record holds data, 32 image kept as raw bytes. Flags
 * are indexed by resourceOffsets[type] + resNum.
 */
public class ResourceLoader implements Runnable {

	public Form form;
	/**
	 * Indexed by resource type; types 0 and 4 have no file extension.
	 */
	public static final String[] fileExtensions = { null, ".png", ".mid",
			".str", null, ".dat", ".plt", ".gtf", ".mmf" };
	public Object[][] resources;
	public RecordStore[] recordStores;
	public final int[] recordCounts;
	public final byte[] resourceFlags;
	public int[] resourceOffsets;
	public int progress = 0;
	public int loadPhase = 0;
	public Gauge progressGauge = null;
	public GameMIDletDEER midlet;
	public AnimalSpecies callback = null;
	public static final byte[] emptyRecord = { 0 };
	private byte[] buffer = null;
	private static Class loaderClass;

	public ResourceLoader(GameMIDletDEER midlet, AnimalSpecies callback) {
		this.midlet = midlet;
		this.callback = callback;

		// readResource is static and depends on this, so a loader must be built before it is
		// called.
		loaderClass = getClass();

		int max = (this.recordCounts = GameData.resourceCounts)
				.length;
		resourceFlags = GameData.resourceFlags;
		resources = new Object[max][];
		recordStores = new RecordStore[max];
		resourceOffsets = new int[max];

		int loaded = 0;
		// Offsets are running sums of counts from type 1, and slot 0 gets the total, used as the
		// gauge maximum. Example: counts 5, 2, 0, 3 for types 1..4 give offsets 0, 5, 7, 7 and a
		// total of 10.
		for (int i = 1; i < max; i++) {
			int count = recordCounts[i];

			if (count > 0) {
				resources[i] = new Object[recordCounts[i]];
			}
			resourceOffsets[i] = loaded;
			recordStores[i] = null;
			loaded += count;
		}
		resourceOffsets[0] = loaded;
	}

	/**
	 * The result arrives later through midlet.onInitResult.
	 */
	public void start() {
		(new Thread(this)).start();
	}

	private void loadAll() throws IOException, RecordStoreException {
		int index = 0;

		// This creates the progressGauge that the loop below advances; loading resource (1,1)
		// later replaces it.
		showLoading("Initializing...");

		ByteArrayOutputStream recordData = new ByteArrayOutputStream(64);
		try {
			int max = recordCounts.length;

			// Shared read buffer for jar files. It is freed in finally, after which loadResource
			// allocates its own buffer per load.
			buffer = new byte[8 * 1024];

			loadPhase = 0;

			for (int type = 1; type < max; type++) {
				int count = recordCounts[type];

				// skip types without resources
				if (count < 1)
					continue;

				openRecordStore(type);

				while (loadPhase < 3) {
					int toWriteCount = 0;
					int wrote = 0;
					int initedIndex = 0;
					for (int i = 0; i < count; i++) {
						initedIndex = index + i;

						// index advances by count per type, so it tracks resourceOffsets[type].
						byte flags = resourceFlags[initedIndex];

						// resource lives in a record store
						if ((flags & 1) != 0) {
							// record does not yet exist
							if ((flags & 16) == 0) {
								// Each missing record takes four bytes, and write keeps only the
								// low 8 bits, so type and record numbers above 255 wrap.
								recordData.write(0); // no-load flag
								recordData.write(type); // record store number
														// 1..n
								recordData.write(i); // record number
								recordData.write(i); // resource number
								toWriteCount++;
							} else if ((flags & 4) != 0
									&& (flags & 8) == 0) {
								loadResource(type, i);

								// register activity
								progressGauge
										.setValue(++progress);
								Thread.yield();
							}
						}
						// resource comes from the jar
						else {
							// resource is preloaded and has not yet been loaded
							if ((flags & 2) != 0
									&& (flags & 4) != 0
									&& (flags & 8) == 0) {
								loadResource(type, i);
							}

							// register activity
							progressGauge.setValue(++progress);
							Thread.yield();
						}
					}

					if (recordData.size() > 0) {
						wrote = decodeRecord(type, recordData
								.toByteArray());
					}
					// repeat until every missing record was written
					recordData.reset();
					System.gc();
					if (wrote >= toWriteCount)
						break;
				}
				index += count;
			}

			// register success
			progressGauge = null;

			return;
		} finally {
			// close all remaining stores
			if (recordStores != null) {
				// closeStore swallows errors, so every store gets its close. recordStores is null
				// afterwards, so openRecordStore only works during loadAll.
				for (int type = 1, max = recordStores.length; type < max; ++type) {
					closeStore(recordStores[type]);
				}
			}
			recordStores = null;
			buffer = null;
		}
	}

	public int decodeRecord(int i, byte[] b) throws IOException,
			RecordStoreException {
		return 0;
	}

	/**
	 * Fetch a Resource Image.
	 */
	public Image getImage(int resNum) {
		// The low 16 bits pick the image and the upper bits a .plt variant: 0x00020005 is image 5
		// with palette 2, and variant 0 means unpatched bytes.
		return getImageVariant(resNum & 0xffff, resNum >> 16);
	}

	public Image getImageVariant(int index, int variant) {
		Image image = null;
		if (resources[1][index] == null) {
			loadResource(1, index);
		}

		// Only raw-byte images (bit 32) build a new Image on each call; the rest return the cached
		// one.
		if ((resourceFlags[resourceOffsets[1] + index] & 32) != 0) {

			byte[] imageBytes = (byte[]) resources[1][index];

			byte[] palette;
			byte[] data;
			if (variant == 0) {
				data = imageBytes;
			} else {
				// copy the image bytes and patch in the .plt data at offset 41
				data = new byte[imageBytes.length];
				palette = getBytes(6, variant);
				System.arraycopy(imageBytes, 0, data, 0, data.length);
				// The palette must fit: 41 plus its length may not exceed the image length, or
				// arraycopy throws.
				System.arraycopy(palette, 0, data, 41, palette.length);
			}
			image = Image.createImage(data, 0, data.length);
		} else {
			image = (Image) resources[1][index];
		}
		return image;
	}

	/**
	 * Fetch a resource as raw bytes.
	 */
	public byte[] getBytes(int resType, int resNum) {
		byte[] bytes = null;

		if (resources.length > resType) {
			if (resources[resType][resNum] == null) {
				loadResource(resType, resNum);
			}
			bytes = (byte[]) resources[resType][resNum];
		}
		return bytes;
	}

	/**
	 * Load a resource from its record store or from a file in the jar and
	 * mark it as loaded. Load errors are ignored.
	 */
	public void loadResource(int resType, int resNum) {
		try {
			int arrayOffset = resourceOffsets[resType] + resNum;
			byte flags = resourceFlags[arrayOffset];
			if ((flags & 8) == 0) {
				// resource is in a record store
				if ((flags & 1) != 0) {
					loadFromStore(null, resType, resNum);
				} else if ((flags & 2) != 0) {
					// resource is a file in the jar
					StringBuffer filename = new StringBuffer(8);
					filename.append('/');
					// Example: type 2 and resNum 12 give "/12.mid".
					filename.append(resNum);
					filename.append(fileExtensions[resType]);
					int loadAs = resType;
					// flagged images are kept as raw bytes
					if ((flags & 32) != 0) {
						loadAs = 0;
					}
					switch (loadAs) {
					case 1:
						resources[1][resNum] = Image
								.createImage(filename.toString());
						break;
					case 3:
						// Type 3 stores nothing yet is still flagged as loaded below.
						break;
					default:
						byte buf[] = buffer;
						if (buf == null) {
							buf = new byte[8 * 1024];
						}
						int len = readResource(filename.toString(), buf);
						byte entry[] = new byte[len];
						System.arraycopy(buf, 0, entry, 0, len);
						resources[resType][resNum] = entry;
						break;
					}
				} else {
					throw new IOException();
				}
				// This is set only after a successful load, so a thrown load leaves bit 8 clear
				// and the next request retries.
				resourceFlags[arrayOffset] |= 8;
				// Reloading the splash image rebuilds the loading form so the image shows.
				if (resType == 1 && resNum == 1) {
					showLoading("Initializing...");
				}
			}
		} catch (Exception e) {
			// load failures are ignored
		}
	}

	public static int readResource(String qualifiedFilename, byte[] buf)
			throws IOException {
		InputStream is = loaderClass.getResourceAsStream(qualifiedFilename);
		DataInputStream in = new DataInputStream(is);

		int total = 0;
		int len = buf.length;

		// read until the stream ends or the buffer is full
		int read = 0;
		// Once the buffer is full, read returns 0 and ends the loop, so files over 8 KiB are cut
		// to 8192 bytes.
		do {
			read = in.read(buf, total, len - total);
			if (read < 1)
				break;
			total += read;
		} while (true);

		is.close();

		return total;
	}

	public void showLoading(String info) {
		// Show the loading form with the splash image and a progress gauge
		Image image = (Image) resources[1][1];
		if (image == null && (resourceFlags[resourceOffsets[1] + 1] & 2) != 0) {
			image = getImage(1);
		}
		// The gauge maximum is the total resource count, and its value starts at the current
		// progress.
		progressGauge = new Gauge(null, false, resourceOffsets[0], progress);
		showForm(info, image, progressGauge);
	}

	/**
	 * Release, or unload, the resource. After calling this method on it, a
	 * resource must be loaded before it can be used again.
	 */

	public void releaseResource(int resType, int resNum) {

		// Variant-encoded numbers are ignored; clearing bit 8 lets the next request reload the
		// resource.
		if ((resNum >> 16) == 0) {
			int arrayOffset = resourceOffsets[resType];
			resources[resType][resNum] = null;
			resourceFlags[arrayOffset + resNum] &= ~8;
		}
	}

	/**
	 * Open the record store of a resource type, creating it if needed, and
	 * keep it in the recordStores array. Resources whose records hold data
	 * are flagged. The store is left open after this method returns.
	 */
	public void openRecordStore(int index) throws RecordStoreException {
		RecordStore recordStore = null;
		String recordStoreName = recordName(index);

		if (recordStores[index] == null)
			recordStores[index] = RecordStore.openRecordStore(recordStoreName,
					true);
		recordStore = recordStores[index];

		int count = recordStore.getNumRecords();
		int loaded = resourceOffsets[index], size = 0;
		for (int i = 0; i < count; i++) {
			// Record ids start at 1, so record i+1 belongs to resource i. A one-byte record counts
			// as empty, and records past the type's count would flag the next type's entries.
			size = recordStore.getRecordSize(i + 1);

			// the record holds data
			if (size > 1) {
				resourceFlags[loaded + i] |= 16;
			}
		}
	}

	/**
	 * Load the specified resource from its record store. On failure the
	 * record is reset to a single byte and the exception is rethrown. The
	 * store opened here is closed again; one passed in is left open.
	 */
	public void loadFromStore(RecordStore recordStore, int index, int resNum)
			throws RecordStoreException, IOException, Exception {
		RecordStore recordStoreOld = recordStore;
		byte[] buf = null;
		try {
			String recordStoreName = recordName(index);
			// The store argument is replaced by a fresh open. MIDP counts opens per store, so the
			// finally closes this one unless it is the same object that was passed in.
			recordStoreOld = RecordStore.openRecordStore(
					recordStoreName, false);
			buf = recordStoreOld.getRecord(resNum + 1);
			int loadAs = index;
			// flagged images are kept as raw bytes
			if ((resourceFlags[resourceOffsets[index] + resNum] & 32) != 0) {
				loadAs = 0;
			}
			switch (loadAs) {
			case 1:
				resources[1][resNum] = Image
						.createImage(buf, 0, buf.length);
				break;
			case 3:
				break;
			default:
				resources[index][resNum] = buf;
				break;
			}
		} catch (Exception e) {
			// openRecordStore does not flag a one-byte record, so loadAll lists this resource as
			// missing again.
			if (recordStoreOld != null) {
				// flag the resource for future updates
				recordStoreOld.setRecord(resNum + 1, emptyRecord, 0, 1);
			}
			throw e;
		} finally {
			if (recordStoreOld != recordStore) {
				closeStore(recordStoreOld);
			}
		}
	}

	public String recordName(int resType) {
		StringBuffer name = new StringBuffer();
		name.append("res").append(resType);
		return name.toString();
	}

	public void closeStore(RecordStore recordStore) {
		if (recordStore != null) {
			try {
				recordStore.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	public void run() {
		int status;
		try {
			// Result codes: 0 success, 4 record store error, 2 I/O error, 6 anything else. The
			// midlet is told in every case.
			status = 0;
			switch (status) {
			case 0:
			case 5:
				loadAll();
				break;
			default:
				break;
			}
		} catch (RecordStoreException e) {
			status = 4;
		} catch (IOException e) {
			status = 2;
		} catch (Exception e) {
			status = 6;
		}
		// report the load result to the midlet
		midlet.onInitResult(status, null);
	}

	public void showForm(String info, Image image, Gauge bar) {
		form = new Form(null);
		if (image != null)
			form.append(new ImageItem(null, image, ImageItem.LAYOUT_NEWLINE_BEFORE
					| ImageItem.LAYOUT_NEWLINE_AFTER | ImageItem.LAYOUT_CENTER, null));
		form.append(info);
		if (bar != null)
			form.append(bar);
		Display display = Display.getDisplay(midlet);
		display.setCurrent(form);

	}

}
