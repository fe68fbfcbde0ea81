/*
 * Drives a BLE measuring device as a byte-driven state machine. onBytes queues incoming bytes and
 * starts a ReaderThread, whose run loop reads one header byte, pulls that packet's fixed length
 * from the queue, stores parsed fields in inherited state and answers with the next
 * BleCommandFactory command, setting state and passing the active callback to sendRequest. A
 * session moves from the handshake through name, version, status and info replies, then downloads
 * wave, point, series or value data block by block. Completed arrays are copied into request
 * objects by fillParams and passed to deliverData. stop, clearReader and the timer cancel methods
 * tear the session down.
 */
package com.valberia.b.a.a;

import android.util.Log;

import com.valberia.b.a.c.BaseDevice;
import com.valberia.b.a.d.BaseRequest;
import com.valberia.b.a.d.DataInfo;
import com.valberia.b.a.d.DeviceConstants;
import com.valberia.b.a.d.SeriesARequest;
import com.valberia.b.a.d.SeriesBRequest;
import com.valberia.b.a.d.ValuesRequest;
import com.valberia.b.a.d.WaveRequest;
import com.valberia.b.a.e.RealtimeSpo2Listener;
import com.valberia.b.a.f.DeviceConfig;
import com.valberia.sdk.core.model.HeaderRecord;
import com.valberia.sdk.core.model.SeriesCRequest;
import com.valberia.sdk.core.model.TimeRecord;
import com.valberia.unpack.UnpackManager;
import com.valberia.verify.ValberiaFoetalEncryptUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Every handler runs on the single ReaderThread, so the delay calls inside handlers stall parsing
 * while onBytes keeps filling the queue.
 */
public class BleStandardDevice extends BaseDevice {
	/**
	 * Log tag used by the realtime retry timer.
	 */
	private String tag = "CMSBleStandardDevice";
	/**
	 * Created lazily by onBytes and set to null by clearReader, so onBytes has at most one reader
	 * running at a time.
	 */
	public ReaderThread reader = null;
	/**
	 * Per-channel accumulators for decodeNibbles output in the values download. Each fills until
	 * it holds sampleCount entries, is copied into its seriesC array and is then cleared for the
	 * next record.
	 */
	private ArrayList<Integer> first = new ArrayList<>();
	private ArrayList<Integer> second = new ArrayList<>();
	private ArrayList<Integer> third = new ArrayList<>();

	/**
	 * Copies the session fields into the request, then picks the array family by the request's
	 * runtime type. Each branch allocates fresh arrays and copies the first sampleCount, or
	 * waveCount for waves, entries, so the delivered request does not share arrays with the
	 * device. Types matching no branch get null arrays.
	 */
	private void fillParams(BaseRequest request) {
		request.setMode(mode);
		request.setSessionId(sessionId);
		request.setPageB(pageB);
		// The boolean is sent to the request as 1 or 0.
		if (extended) {
			request.setExtended(1);
		} else {
			request.setExtended(0);
		}

		// Each branch returns, so exactly one array family is copied. Series and value requests
		// share valuesStart and sampleCount from the -20 header.
		if (request instanceof SeriesARequest) {
			request.setCount(sampleCount);
			request.setStart(valuesStart);
			int[] firstValues = new int[sampleCount];
			int[] secondValues = new int[sampleCount];
			int[] thirdValues = null;
			// The source arrays are allocated with sampleCount in the prepare and receive methods.
			// They must still be at least that long when this runs, or arraycopy throws.
			System.arraycopy(seriesAFirst, 0, firstValues, 0, sampleCount);
			System.arraycopy(seriesASecond, 0, secondValues, 0, sampleCount);
			// The third array exists only when the header marked the record as extended and a
			// third channel was downloaded. Otherwise the request carries null.
			if (seriesAThird != null) {
				thirdValues = new int[sampleCount];
				System.arraycopy(seriesAThird, 0, thirdValues, 0, sampleCount);
			}
			request.setFirst(firstValues);
			request.setSecond(secondValues);
			request.setThird(thirdValues);
			return;
		}
		if (request instanceof SeriesBRequest) {
			request.setCount(sampleCount);
			request.setStart(valuesStart);
			int[] firstValues = new int[sampleCount];
			int[] secondValues = new int[sampleCount];
			int[] thirdValues = null;
			System.arraycopy(seriesBFirst, 0, firstValues, 0, sampleCount);
			System.arraycopy(seriesBSecond, 0, secondValues, 0, sampleCount);
			if (seriesBThird != null) {
				thirdValues = new int[sampleCount];
				System.arraycopy(seriesBThird, 0, thirdValues, 0, sampleCount);
			}
			request.setFirst(firstValues);
			request.setSecond(secondValues);
			request.setThird(thirdValues);
			return;
		}

		if (request instanceof ValuesRequest) {
			request.setCount(sampleCount);
			request.setStart(valuesStart);
			int[] firstValues = new int[sampleCount];
			int[] secondValues = new int[sampleCount];
			int[] thirdValues = null;
			System.arraycopy(seriesCFirst, 0, firstValues, 0, sampleCount);
			System.arraycopy(seriesCSecond, 0, secondValues, 0, sampleCount);
			if (seriesCThird != null) {
				thirdValues = new int[sampleCount];
				System.arraycopy(seriesCThird, 0, thirdValues, 0, sampleCount);
			}
			request.setFirst(firstValues);
			request.setSecond(secondValues);
			request.setThird(thirdValues);
			return;
		}

		// Wave requests use waveCount and waveStart, which the -48 header sets, instead of the
		// series fields.
		if (request instanceof WaveRequest) {
			request.setCount(waveCount);
			request.setStart(waveStart);
			int[] firstValues = new int[waveCount];
			int[] secondValues = new int[waveCount];
			int[] thirdValues = null;
			System.arraycopy(waveFirst, 0, firstValues, 0, waveCount);
			System.arraycopy(waveSecond, 0, secondValues, 0, waveCount);
			if (waveThird != null) {
				thirdValues = new int[waveCount];
				System.arraycopy(waveThird, 0, thirdValues, 0, waveCount);
			}
			request.setFirst(firstValues);
			request.setSecond(secondValues);
			request.setThird(thirdValues);
			return;
		}

		// Any other request type carries no sample arrays.
		request.setFirst(null);
		request.setSecond(null);
		request.setThird(null);
	}

	/**
	 * Delivers the collected wave channels, then either asks the device to delete record
	 * pendingId, moving to state 35 with the session still open, or ends the session by clearing
	 * the reader, cancelling the timeout and dropping mainCallback.
	 */
	private void requestData() {
		WaveRequest waveRequest = new WaveRequest();
		fillParams(waveRequest);
		deliverData(waveRequest);
		if (DeviceConfig.deleteAfterSync) {
			// DeviceConfig.deleteAfterSync is a global switch, so every device instance follows
			// the same branch.
			sendBytes(BleCommandFactory.deleteCommand(pendingId));
			state = 35;
			sendRequest(mainCallback);
		} else {
			clearReader();
			cancelTimeout();
			finishRequest();
			mainCallback = null;
		}

	}

	/**
	 * Closes a continuous series or values download. With deleteAfterSync it sends the finish
	 * command and waits in state 40. Otherwise it tears the session down in the same order as
	 * requestData.
	 */
	private void sendTerminate() {
		if (DeviceConfig.deleteAfterSync) {
			sendBytes(BleCommandFactory.finishCommand());
			state = 40;
			sendRequest(mainCallback);
		} else {
			clearReader();
			cancelTimeout();
			finishRequest();
			mainCallback = null;
		}

	}

	/**
	 * Reports the final delete or sync outcome. A zero in bytes[2] yields result 2 and anything
	 * else yields 3. mainCallback takes priority, so only one callback is told and then cleared.
	 */
	private void finishWithStatus(byte[] bytes) {
		// Resets the record id used by requestData's delete command.
		pendingId = 0;
		clearReader();
		cancelTimeout();
		if (bytes[2] == 0) {
			if (mainCallback == null) {
				if (subCallback != null) {
					subCallback.onResult(2);
					subCallback = null;
				}

			} else {
				mainCallback.onResult(2);
				mainCallback = null;
			}
		} else {
			if (mainCallback == null) {
				if (subCallback != null) {
					subCallback.onResult(3);
					subCallback = null;
				}

			} else {
				mainCallback.onResult(3);
				mainCallback = null;
			}
		}
		// finishRequest runs after the callback has been notified and cleared.
		finishRequest();
	}

	/**
	 * Both timers and the reader are stopped before the base class stop, so no keep-alive or retry
	 * task fires during or after it.
	 */
	@Override
	public void stop() {
		cancelRetryTimer();
		cancelPollTimer();
		clearReader();
		super.stop();
	}

	/**
	 * Runs on the reader thread once the -14 reply supplies the version. Realtime setup for any
	 * registered listeners is the same in both branches. The branches differ in the sync path:
	 * below 11, a subCallback fails with 256 and mainCallback reads stored data (state 6). From 11
	 * up, subCallback gets the device command and mainCallback gets the sync command.
	 */
	protected void dispatchByVersion(int version) {
		if (version < 11) {
			if (spo2Listener != null) {
				// The retry timer resends the realtime start after 5 s unless a realtime data
				// packet, subtype 1 of -21, cancels it first.
				sendBytes(BleCommandFactory.realtimeCommand(1));
				state = 1;
				startRetryTimer();
				// pollTimer is shared by both listener paths and created only once. Its keep-alive
				// first fires after 5.5 s and then every 4.5 s until cancelPollTimer.
				if (pollTimer == null) {
					pollTimer = new Timer();
					pollTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							sendBytes(BleCommandFactory.keepAliveCommand());
						}
					}, 5500L, 4500L);
				}

			}

			if (pulseListener != null) {
				// Sends the realtime command with 0, blocks this thread for one second, then sends
				// it with 1. Bytes arriving meanwhile wait in the queue.
				sendBytes(BleCommandFactory.realtimeCommand(0));
				delay(1000);
				sendBytes(BleCommandFactory.realtimeCommand(1));
				state = 1;
				sendRequest(pulseListener);
				if (pollTimer == null) {
					pollTimer = new Timer();
					pollTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							sendBytes(BleCommandFactory.keepAliveCommand());
						}
					}, 5500L, 4500L);
				}

			}

			// Below version 11 the subCallback path is refused with code 256.
			if (subCallback != null) {
				subCallback.onFail(256);
				finishRequest();
				subCallback = null;
			} else {
				// With no sync callback only realtime streaming was started, so nothing else is
				// sent.
				if (mainCallback == null) {
					return;
				}

				sendBytes(BleCommandFactory.storedDataCommand(0));
				state = 6;
				sendRequest(mainCallback);
			}

		} else {
			if (spo2Listener != null) {
				sendBytes(BleCommandFactory.realtimeCommand(1));
				state = 1;
				startRetryTimer();
				if (pollTimer == null) {
					pollTimer = new Timer();
					pollTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							sendBytes(BleCommandFactory.keepAliveCommand());
						}
					}, 5500L, 4500L);
				}
			}
			if (pulseListener != null) {
				sendBytes(BleCommandFactory.realtimeCommand(0));
				delay(1000);
				sendBytes(BleCommandFactory.realtimeCommand(1));
				state = 1;
				sendRequest(pulseListener);
				if (pollTimer == null) {
					pollTimer = new Timer();
					pollTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							sendBytes(BleCommandFactory.keepAliveCommand());
						}
					}, 5500L, 4500L);
				}
			}
			// From version 11 on, a subCallback gets the device command in state 1.
			if (subCallback != null) {
				sendBytes(BleCommandFactory.deviceCommand());
				state = 1;
				sendRequest(subCallback);
			} else {
				if (mainCallback == null) {
					return;
				}

				sendBytes(BleCommandFactory.syncCommand());
				// REQUEST_SYNC makes the later -1 reply send a status query and set pendingRetry.
				requestType = DeviceConstants.REQUEST_SYNC;
				state = 4;
				sendRequest(mainCallback);
			}
		}

	}

	/**
	 * Does nothing once closed. A null listener keeps any listener already set, and the handshake
	 * is sent with whichever listener is current.
	 */
	@Override
	public void attachListener(RealtimeSpo2Listener listener) {
		if (closed) {
			return;
		}
		if (listener != null) {
			spo2Listener = listener;
		}
		sendBytes(BleCommandFactory.handshakeCommand());
		state = 2;
		// The handshake reply starts the name, version and dispatchByVersion chain.
		sendRequest(spo2Listener);
	}

	/**
	 * Appends each byte to byteQueue in order, then starts a reader if none runs. If byteQueue is
	 * null the bytes are dropped, yet a reader is still started and idles on its null queue.
	 */
	@Override
	public void onBytes(byte[] bytes) {
		if (byteQueue != null) {
			for (int i = 0; i < bytes.length; i++) {
				byteQueue.offer(bytes[i]);
			}
		}
		if (reader == null) {
			reader = new ReaderThread(byteQueue);
			reader.start();
		}
	}

	/**
	 * Decoder state shared across packets of one value channel. The receiveValues methods reset it
	 * once a channel completes, so the next channel does not start from the previous base.
	 */
	int highNibble = 0;
	int lowNibble = 0;
	int lastValue = 0;
	private boolean pendingNibble = false;

	// Bytes whose high nibble is 0xF carry a new base value; other bytes hold two deltas from it.
	public void decodeNibbles(byte[] bytes, ArrayList<Integer> list) {
		// Works on the descrambled copy and scans bytes 8 through 28, 21 bytes per packet.
		// Example: 0xF6 then 0xF2 set the base to 0x62 = 98. Next, 0x31 adds 95 and 97, and 0x4F
		// adds only 94.
		bytes = UnpackManager.descramble(bytes);
		int i = 8;
		while (i < 29) {
			// 240 is 0xF0, so this tests for a high nibble of 0xF.
			if ((bytes[i] & 0xf0) == 240) {
				if (i + 1 < bytes.length) {
					if ((bytes[i + 1] & 0xf0) == 240) {
						// The two marker bytes supply the high and low nibble of the new base.
						highNibble = bytes[i] & 0x0f & 0xff;
						lowNibble = bytes[i + 1] & 0x0f & 0xff;
						// A combined base of 0xFF is not taken, so lastValue keeps the previous
						// base.
						if (((highNibble << 4 | lowNibble) & 0xff) != 0xff) {
							lastValue = (highNibble << 4 | lowNibble) & 0xff;
						}
						// This extra step consumes the second marker byte, so the loop's own
						// increment moves past the pair.
						i++;
					} else if (i == 0 && pendingNibble) {
						lowNibble = bytes[i] & 0x0f & 0xff;
						if (((highNibble << 4 | lowNibble) & 0xff) != 0xff) {
							lastValue = (highNibble << 4 | lowNibble) & 0xff;
						}
						pendingNibble = false;
					}

				} else {
					// A marker byte with nothing after it keeps its low nibble as highNibble and
					// sets pendingNibble.
					pendingNibble = true;
					highNibble = bytes[i] & 0x0f & 0xff;
				}
			} else {
				// Subtraction binds tighter than the mask, so negative results wrap into 0..255.
				// For example, lastValue 2 with nibble 5 gives -3 & 0xff = 253.
				list.add(lastValue - (bytes[i] >> 4 & 0x0f) & 0xff);
				// A low nibble of 15 carries no second value.
				if ((bytes[i] & 0x0f & 0xff) != 15)
					list.add(lastValue - (bytes[i] & 0x0f) & 0xff);
			}

			i++;
		}
	}

	/**
	 * Ignored once closed. Sends the realtime command with 127 and waits in state 2 on
	 * pulseListener.
	 */
	@Override
	public void sendStart() {
		if (closed) {
			return;
		}
		sendBytes(BleCommandFactory.realtimeCommand(127));
		state = 2;
		sendRequest(pulseListener);
	}

	/**
	 * Stores one 27-sample block of series A channel 1 at offset blockIndex*27, keeping 7 bits per
	 * sample. A block whose end would reach past the array is cut to the array length. Example
	 * with sampleCount 60: blocks 0 and 1 fill 0..53, block 2 fills 54..59, and then blockIndex 3
	 * gives 81 >= 60, which ends the channel.
	 */
	protected void receiveWaveA(byte[] bytes) {
		short[] shorts = UnpackManager.unscrambleShortsB(bytes);
		if ((seriesAFirst != null) && ((blockIndex + 1) * 27 < seriesAFirst.length))
			for (int i = blockIndex * 27; i < (blockIndex + 1) * 27; i++)
				seriesAFirst[i] = (shorts[(i - blockIndex * 27)] & 0x7f);
		else if (seriesAFirst != null) {
			for (int i = blockIndex * 27; i < seriesAFirst.length; i++)
				seriesAFirst[i] = (shorts[(i - blockIndex * 27)] & 0x7f);
		}
		// blockIndex must match the packet index checked in the -19 handler before this is called,
		// so it advances only on accepted blocks.
		blockIndex += 1;
		if (blockIndex * 27 < sampleCount)
			return;
		// Resets the block counter for the next channel before requesting channel 2 from block 0.
		blockIndex = 0;
		seriesASecond = new int[sampleCount];
		sendBytes(BleCommandFactory.seriesCommand(1, 2, pageA, pageB, 0));
		state = 27;
		sendRequest(mainCallback);
	}

	/**
	 * Called from the -20 header handler. It allocates channel 1 and requests it from block 0 in
	 * state 26, and later blocks arrive through receiveWaveA.
	 */
	protected void prepareWaveA() {
		seriesAFirst = new int[sampleCount];
		sendBytes(BleCommandFactory.seriesCommand(1, 1, pageA, pageB, 0));
		state = 26;
		sendRequest(mainCallback);
	}

	/**
	 * Same block layout as receiveWaveA but for channel 2, with samples stored unmasked.
	 */
	protected void receiveWaveB(byte[] bytes) {
		short[] shorts = UnpackManager.unscrambleShortsB(bytes);
		if ((seriesASecond != null) && ((blockIndex + 1) * 27 < seriesASecond.length))
			for (int i = blockIndex * 27; i < (blockIndex + 1) * 27; i++)
				seriesASecond[i] = shorts[(i - blockIndex * 27)];
		else if (seriesASecond != null) {
			for (int i = blockIndex * 27; i < seriesASecond.length; i++)
				seriesASecond[i] = shorts[(i - blockIndex * 27)];
		}
		blockIndex += 1;
		if (blockIndex * 27 < sampleCount)
			return;
		blockIndex = 0;
		BaseRequest seriesARequest;
		// Extended records go on to channel 3 in state 28. Otherwise series A is delivered now.
		if (extended) {
			seriesAThird = new int[sampleCount];
			sendBytes(BleCommandFactory.seriesCommand(1, 3, pageA, pageB, 0));
			state = 28;
		} else {
			seriesARequest = new SeriesARequest();
			fillParams(seriesARequest);
			deliverData(seriesARequest);
			// continuous holds bit 0x40 of the -20 header. When it is set the session closes. When
			// it is clear, the info command asks for the next record, whose -20 reply restarts a
			// download.
			if (continuous != 0) {
				sendTerminate();
				return;
			}
			sendBytes(BleCommandFactory.seriesInfoCommand(1));
			state = 25;
		}
		sendRequest(mainCallback);
	}

	/**
	 * Series B uses 21 samples per block, unpacked with extractShorts, and is requested with the
	 * compact command in state 29.
	 */
	protected void prepareWaveB() {
		seriesBFirst = new int[sampleCount];
		sendBytes(BleCommandFactory.compactSeriesCommand(3, 1, pageA, pageB, 0));
		state = 29;
		sendRequest(mainCallback);
	}

	/**
	 * Third channel of series A. It exists only for extended records, and once complete all three
	 * channels are delivered together.
	 */
	protected void receiveWaveC(byte[] bytes) {
		short[] shorts = UnpackManager.unscrambleShortsB(bytes);
		if ((seriesAThird != null) && ((blockIndex + 1) * 27 < seriesAThird.length))
			for (int i = blockIndex * 27; i < (blockIndex + 1) * 27; i++)
				seriesAThird[i] = shorts[(i - blockIndex * 27)];
		else if (seriesAThird != null) {
			for (int i = blockIndex * 27; i < seriesAThird.length; i++)
				seriesAThird[i] = shorts[(i - blockIndex * 27)];
		}
		blockIndex += 1;
		if (blockIndex * 27 < sampleCount)
			return;
		blockIndex = 0;
		SeriesARequest seriesARequest = new SeriesARequest();
		fillParams(seriesARequest);
		deliverData(seriesARequest);
		if (continuous == 0) {
			sendBytes(BleCommandFactory.seriesInfoCommand(1));
			state = 25;
			sendRequest(mainCallback);
			return;
		}
		sendTerminate();
	}

	/**
	 * The values family is nibble-encoded and decoded by decodeNibbles into the first list,
	 * starting in state 32.
	 */
	protected void prepareWaveC() {
		seriesCFirst = new int[sampleCount];
		sendBytes(BleCommandFactory.compactSeriesCommand(4, 1, pageA, pageB, 0));
		state = 32;
		sendRequest(mainCallback);
	}

	/**
	 * Stores one 21-sample block of series B channel 1 at offset blockIndex*21, using the same
	 * cut-off rule as the 27-sample methods.
	 */
	protected void receiveWaveD(byte[] bytes) {
		short[] shorts = UnpackManager.extractShorts(bytes);
		if ((seriesBFirst != null) && ((blockIndex + 1) * 21 < seriesBFirst.length))
			for (int i = blockIndex * 21; i < (blockIndex + 1) * 21; i++)
				seriesBFirst[i] = shorts[(i - blockIndex * 21)];
		else if (seriesBFirst != null) {
			for (int i = blockIndex * 21; i < seriesBFirst.length; i++)
				seriesBFirst[i] = shorts[(i - blockIndex * 21)];
		}
		blockIndex += 1;
		if (blockIndex * 21 < sampleCount)
			return;
		// lastIndex is also the point-record sequence counter, so it is reset whenever a series
		// channel completes.
		lastIndex = 0;
		blockIndex = 0;
		seriesBSecond = new int[sampleCount];
		sendBytes(BleCommandFactory.compactSeriesCommand(3, 2, pageA, pageB, 0));
		state = 30;
		sendRequest(mainCallback);
	}

	/**
	 * Empties the shared queue and tells the reader to stop. Many handlers call this from the
	 * reader thread itself, and that thread then leaves run at its next running check. The next
	 * onBytes creates a new reader.
	 */
	@Override
	public void clearReader() {
		if (byteQueue != null) {
			byteQueue.clear();
		}
		if (reader != null) {
			reader.stopReading();
			reader = null;
		}
	}

	/**
	 * Channel 2 of series B. It either moves on to channel 3 for extended records or delivers and
	 * closes or continues.
	 */
	protected void receiveWaveE(byte[] bytes) {
		short[] shorts = UnpackManager.extractShorts(bytes);
		if ((seriesBSecond != null) && ((blockIndex + 1) * 21 < seriesBSecond.length))
			for (int i = blockIndex * 21; i < (blockIndex + 1) * 21; i++)
				seriesBSecond[i] = shorts[(i - blockIndex * 21)];
		else if (seriesBSecond != null) {
			for (int i = blockIndex * 21; i < seriesBSecond.length; i++)
				seriesBSecond[i] = shorts[(i - blockIndex * 21)];
		}
		blockIndex += 1;
		if (blockIndex * 21 < sampleCount)
			return;
		lastIndex = 0;
		blockIndex = 0;
		BaseRequest seriesBRequest;
		if (extended) {
			seriesBThird = new int[sampleCount];
			sendBytes(BleCommandFactory.compactSeriesCommand(3, 3, pageA, pageB, 0));
			state = 31;
		} else {
			seriesBRequest = new SeriesBRequest();
			fillParams(seriesBRequest);
			deliverData(seriesBRequest);
			if (continuous != 0) {
				sendTerminate();
				return;
			}
			sendBytes(BleCommandFactory.seriesInfoCommand(1));
			state = 25;
		}
		sendRequest(mainCallback);
	}

	/**
	 * Calling this twice is harmless, because the field is null after the first cancel.
	 */
	public void cancelPollTimer() {
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
	}

	/**
	 * Channel 3 of series B. It delivers the full series and then continues or terminates
	 * according to continuous.
	 */
	protected void receiveWaveF(byte[] bytes) {
		short[] shorts = UnpackManager.extractShorts(bytes);
		if ((seriesBThird != null) && ((blockIndex + 1) * 21 < seriesBThird.length))
			for (int i = blockIndex * 21; i < (blockIndex + 1) * 21; i++)
				seriesBThird[i] = shorts[(i - blockIndex * 21)];
		else if (seriesBThird != null) {
			for (int i = blockIndex * 21; i < seriesBThird.length; i++)
				seriesBThird[i] = shorts[(i - blockIndex * 21)];
		}
		blockIndex += 1;
		if (blockIndex * 21 < sampleCount)
			return;
		blockIndex = 0;
		SeriesBRequest seriesBRequest = new SeriesBRequest();
		fillParams(seriesBRequest);
		deliverData(seriesBRequest);
		if (continuous == 0) {
			sendBytes(BleCommandFactory.seriesInfoCommand(1));
			state = 25;
			sendRequest(mainCallback);
			return;
		}
		sendTerminate();
	}

	/**
	 * Cancels the request timeout, then schedules one resend of the realtime start after 5 s. The
	 * field is not cleared when the task runs, so later calls schedule nothing until
	 * cancelRetryTimer sets it to null.
	 */
	protected void startRetryTimer() {
		cancelTimeout();
		if (retryTimer == null) {
			retryTimer = new Timer();
			retryTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Log.e(tag, "重发一次");
					sendBytes(BleCommandFactory.realtimeCommand(1));
					// Assigns the device's state field from inside the anonymous TimerTask.
					BleStandardDevice.this.state = 1;
					sendRequest(pulseListener);
				}
			}, 5000L);
		}
	}

	/**
	 * Packets are counted by blockIndex, but completion is judged by the decoded list size, since
	 * a packet yields a variable number of values. Values beyond sampleCount are not copied.
	 */
	protected void receiveValuesA(byte[] bytes) {
		decodeNibbles(bytes, first);
		blockIndex += 1;
		if (first.size() < sampleCount)
			return;
		for (int i = 0; i < seriesCFirst.length; i++)
			seriesCFirst[i] = first.get(i);
		blockIndex = 0;
		// The decoder state and the list are reset so the second channel starts with no base
		// value.
		highNibble = 0;
		lowNibble = 0;
		lastValue = 0;
		pendingNibble = false;
		if (first != null) {
			first.clear();
		}
		lastIndex = 0;
		seriesCSecond = new int[sampleCount];
		// The compact command family 4 with channel 2 continues the values download in state 33.
		sendBytes(BleCommandFactory.compactSeriesCommand(4, 2, pageA, pageB, 0));
		state = 33;
		sendRequest(mainCallback);
	}

	public void cancelRetryTimer() {
		if (retryTimer != null) {
			retryTimer.cancel();
			retryTimer = null;
		}
	}

	/**
	 * Second values channel. Its completion follows the same list-size rule as receiveValuesA.
	 */
	protected void receiveValuesB(byte[] bytes) {
		decodeNibbles(bytes, second);
		blockIndex += 1;
		if (second.size() < sampleCount)
			return;
		for (int i = 0; i < seriesCFirst.length; i++)
			seriesCSecond[i] = second.get(i);
		blockIndex = 0;
		highNibble = 0;
		lowNibble = 0;
		lastValue = 0;
		pendingNibble = false;
		if (second != null) {
			second.clear();
		}
		// Extended records need a third values channel, requested in state 34.
		if (extended) {
			seriesCThird = new int[sampleCount];
			sendBytes(BleCommandFactory.compactSeriesCommand(4, 3, pageA, pageB, 0));
			state = 34;
		} else {
			ValuesRequest valuesRequest = new ValuesRequest();
			fillParams(valuesRequest);
			deliverData(valuesRequest);
			if (continuous != 0) {
				sendTerminate();
				return;
			}
			sendBytes(BleCommandFactory.seriesInfoCommand(1));
			state = 25;
		}
		sendRequest(mainCallback);
	}

	/**
	 * Last values channel. It delivers all three channels and then continues or terminates.
	 */
	protected void receiveValuesC(byte[] bytes) {
		decodeNibbles(bytes, third);
		blockIndex += 1;
		if (third.size() < sampleCount)
			return;
		for (int i = 0; i < seriesCThird.length; i++)
			seriesCThird[i] = third.get(i);
		blockIndex = 0;
		highNibble = 0;
		lowNibble = 0;
		lastValue = 0;
		pendingNibble = false;
		if (third != null) {
			third.clear();
		}
		ValuesRequest valuesRequest = new ValuesRequest();
		fillParams(valuesRequest);
		deliverData(valuesRequest);
		if (continuous == 0) {
			sendBytes(BleCommandFactory.seriesInfoCommand(1));
			state = 25;
			sendRequest(mainCallback);
			return;
		}
		sendTerminate();
	}

	/**
	 * Stores wave channel 2 in 27-sample blocks unpacked by unscrambleShortsA. Afterwards statusB
	 * picks the next wave: bit 0x2 requests wave info 1 (state 20), bit 0x10 requests wave info 4
	 * (state 23), and with neither bit the collected waves are delivered.
	 */
	protected void receiveSeriesA(byte[] bytes) {
		short[] shorts = UnpackManager.unscrambleShortsA(bytes);
		if ((waveSecond != null) && ((blockIndex + 1) * 27 < waveSecond.length))
			for (int i = blockIndex * 27; i < (blockIndex + 1) * 27; i++)
				waveSecond[i] = shorts[(i - blockIndex * 27)];
		else if (waveSecond != null) {
			for (int i = blockIndex * 27; i < waveSecond.length; i++)
				waveSecond[i] = shorts[(i - blockIndex * 27)];
		}
		blockIndex += 1;
		if (blockIndex * 27 < waveCount)
			return;
		blockIndex = 0;
		// Bit 0x2 is tested before 0x10, so a record with both bits fetches the first channel
		// before the third.
		if ((statusB & 0x2) == 2) {
			sendBytes(BleCommandFactory.waveInfoCommand(1));
			state = 20;
		} else if ((statusB & 0x10) == 16) {
			sendBytes(BleCommandFactory.waveInfoCommand(4));
			state = 23;
		} else {
			requestData();
			return;
		}
		sendRequest(mainCallback);
	}

	/**
	 * Wave channel 1 keeps 7 bits per sample. When statusB bit 0x10 is set it marks the record
	 * extended and fetches the third channel before delivering.
	 */
	protected void receiveSeriesB(byte[] bytes) {
		short[] shorts = UnpackManager.unscrambleShortsA(bytes);
		if ((waveFirst != null) && ((blockIndex + 1) * 27 < waveFirst.length))
			for (int i = blockIndex * 27; i < (blockIndex + 1) * 27; i++)
				waveFirst[i] = (shorts[(i - blockIndex * 27)] & 0x7f);
		else if (waveFirst != null) {
			for (int i = blockIndex * 27; i < waveFirst.length; i++)
				waveFirst[i] = (shorts[(i - blockIndex * 27)] & 0x7f);
		}
		blockIndex += 1;
		if (blockIndex * 27 < waveCount)
			return;
		waveIndex = 0;
		blockIndex = 0;
		if ((statusB & 0x10) == 16) {
			extended = true;
			sendBytes(BleCommandFactory.waveInfoCommand(4));
			state = 23;
			sendRequest(mainCallback);
			return;
		}
		requestData();
	}

	/**
	 * Last wave channel, after which requestData delivers and deletes or finishes.
	 */
	protected void receiveSeriesC(byte[] bytes) {
		short[] shorts = UnpackManager.unscrambleShortsA(bytes);
		if ((waveThird != null) && ((blockIndex + 1) * 27 < waveThird.length))
			for (int i = blockIndex * 27; i < (blockIndex + 1) * 27; i++)
				waveThird[i] = shorts[(i - blockIndex * 27)];
		else if (waveThird != null) {
			for (int i = blockIndex * 27; i < waveThird.length; i++)
				waveThird[i] = shorts[(i - blockIndex * 27)];
		}
		blockIndex += 1;
		if (blockIndex * 27 < waveCount)
			return;
		waveIndex = 0;
		blockIndex = 0;
		requestData();
	}

	/**
	 * Single consumer of byteQueue. It reads one header byte, then the rest of that packet's fixed
	 * length, and dispatches on the header.
	 */
	public class ReaderThread extends Thread {
		private ConcurrentLinkedQueue<Byte> queue = null;
		/**
		 * Volatile so that a stopReading call from another thread is seen by the loop.
		 */
		private volatile boolean running = false;
		/**
		 * Reused for every packet. The longest read here is 30 bytes, for -19 subtypes 3 and 4.
		 */
		private byte[] buffer = new byte[128];

		public ReaderThread(ConcurrentLinkedQueue<Byte> queue) {
			this.queue = queue;
			running = true;
		}

		public void stopReading() {
			running = false;
		}

		// Waits, polling every millisecond, until count bytes are read or reading is stopped.
		public void readFully(byte[] target, int offset, int count) {
			// On an empty queue the index is stepped back so the same slot is retried. If reading
			// stops mid-packet the target is only partly filled, which is why every caller checks
			// running right after.
			for (int index = offset; index < count + offset && running; index++) {
				if (queue != null && !queue.isEmpty()) {
					target[index] = queue.poll();
				} else {
					index--;
					delay(1);
				}
			}
		}

		@Override
		public void run() {
			// Sleeps 1 ms per pass while the queue is null or empty.
			while (running) {
				if (queue == null || queue.isEmpty()) {
					delay(1);
					continue;
				}
				// buffer[0] keeps the header byte, and each case reads its payload from buffer[1],
				// so the parse helpers see the whole packet.
				readFully(buffer, 0, 1);
				if (!running) {
					return;
				}
				byte command = buffer[0];
				switch (command) {
					// Wave info header of 14 bytes. buffer[1]&7 is the wave type, and the count
					// joins three 7-bit fields: b10 | b11<<7 | b12<<14. For example, b10=0x10 and
					// b11=2 give 16 + 256 = 272. Type 0 starts channel 2, type 1 starts channel 1,
					// type 4 starts channel 3, and other types are ignored.
					case -48: {
						readFully(buffer, 1, 13);
						if (!running) {
							return;
						}
						int waveType = buffer[1] & 7;
						waveStart = UnpackManager.formatDateTime(buffer);
						int low = buffer[10] & 0x7f | (buffer[11] & 0x7f) << 7;
						waveCount = (buffer[12] & 0x7f) << 14 | low;
						if (waveType != 4) {
							switch (waveType) {
								case 0: {
									waveSecond = new int[waveCount];
									sendBytes(BleCommandFactory.waveSecondCommand(0, 0));
									state = 19;
									sendRequest(mainCallback);
									continue;
								}
								case 1: {
									waveFirst = new int[waveCount];
									sendBytes(BleCommandFactory.waveFirstCommand(0, 0));
									state = 20;
									sendRequest(mainCallback);
									continue;
								}
								default:
									continue;
							}
						}
						waveThird = new int[waveCount];
						sendBytes(BleCommandFactory.waveThirdCommand(0, 0));
						state = 23;
						sendRequest(mainCallback);
						continue;
					}
					// Reply carrying a channel number in buffer[1]. Channel 0 chains to a delete
					// of 1 when statusB bit 2 is set, and channels 0, 1 and 2 chain to a delete of
					// 4 when bit 0x10 is set. Pending bit 4 or 8 makes the handler wait for the
					// next packet. Channel 3 chains only to 4, and otherwise finishWithStatus
					// reports the result from buffer[2].
					case -47: {
						readFully(buffer, 1, 3);
						if (!running) {
							return;
						}
						if (buffer[1] == 0) {
							if ((statusB & 2) == 2) {
								sendBytes(BleCommandFactory.deleteCommand(1));
								state = 36;
								sendRequest(mainCallback);
								continue;
							}
							if ((statusB & 4) == 4 || (statusB & 8) == 8) {
								continue;
							}
							if ((statusB & 0x10) == 16) {
								sendBytes(BleCommandFactory.deleteCommand(4));
								state = 39;
								sendRequest(mainCallback);
								continue;
							}
						} else if (buffer[1] == 1) {
							if ((statusB & 4) == 4 || (statusB & 8) == 8) {
								continue;
							}
							if ((statusB & 0x10) == 16) {
								sendBytes(BleCommandFactory.deleteCommand(4));
								state = 39;
								sendRequest(mainCallback);
								continue;
							}
						} else if (buffer[1] == 2) {
							if ((statusB & 8) == 8) {
								continue;
							}
							if ((statusB & 0x10) == 16) {
								sendBytes(BleCommandFactory.deleteCommand(4));
								state = 39;
								sendRequest(mainCallback);
								continue;
							}
						} else {
							if (buffer[1] == 3) {
								if ((statusB & 0x10) == 16) {
									sendBytes(BleCommandFactory.deleteCommand(4));
									state = 39;
									sendRequest(mainCallback);
								}
							} else if (buffer[1] == 4) {
								finishWithStatus(buffer);
							}
							continue;
						}
						finishWithStatus(buffer);
						continue;
					}
					// sendRequest runs before the 19 payload bytes are read, so the pending
					// request is renewed while this 20-byte wave block is still arriving.
					case -46: {
						sendRequest(mainCallback);
						readFully(buffer, 1, 19);
						if (!running) {
							return;
						}
						receiveSeriesA(buffer);
						continue;
					}
					case -45: {
						sendRequest(mainCallback);
						readFully(buffer, 1, 19);
						if (!running) {
							return;
						}
						receiveSeriesB(buffer);
						continue;
					}
					case -41: {
						sendRequest(mainCallback);
						readFully(buffer, 1, 19);
						if (!running) {
							return;
						}
						receiveSeriesC(buffer);
						continue;
					}
					// The low 3 bits of the second byte select the subtype. Subtype 0 carries a
					// 14-bit point count: b2=5 and b3=1 give 5 + 128 = 133.
					case -32: {
						readFully(buffer, 1, 1);
						if (!running) {
							return;
						}
						if ((buffer[1] & 7) == 0) {
							readFully(buffer, 2, 5);
							if (!running) {
								return;
							}
							pointCount = (buffer[3] & 0x7f) << 7 & 0xffff | buffer[2] & 0x7f;
							// A pointCallback only wants the count, so the session ends here
							// without downloading records.
							if (pointCallback != null) {
								cancelTimeout();
								clearReader();
								pointCallback.onDataCount(DataInfo.Type.POINTDATAINFO, pointCount);
								finishRequest();
								pointCallback = null;
								continue;
							}
							if (mainCallback != null) {
								if (pointCount == 0) {
									// Mode 0 means no download mode has been chosen yet. An empty
									// point store still fixes the mode to POINT before finishing.
									if (mode == 0) {
										mode = DeviceConstants.MODE_POINT;
									}
									clearReader();
									cancelTimeout();
									flushRecords();
									finishRequest();
									mainCallback = null;
									continue;
								}
								// A session already committed to another mode does not switch to
								// point data.
								if (mode != DeviceConstants.MODE_POINT && mode != 0) {
									clearReader();
									cancelTimeout();
									flushRecords();
									finishRequest();
									mainCallback = null;
									continue;
								}
								mode = DeviceConstants.MODE_POINT;
								sendBytes(BleCommandFactory.pointDataCommand(0));
								state = 18;
								sendRequest(mainCallback);
							}
							continue;
						}
						// Subtype 6 carries a 14-bit session id, which is stored for fillParams
						// before the piece info is requested in state 24.
						if ((buffer[1] & 7) == 6) {
							readFully(buffer, 2, 13);
							if (!running) {
								return;
							}
							int session = (buffer[3] & 0x7f) << 7 & 0xffff | buffer[2] & 0x7f;
							sessionId = session;
							if (pointCallback != null) {
								cancelTimeout();
								clearReader();
								pointCallback.onDataCount(DataInfo.Type.PIECESPO2DATAINFO, session);
								finishRequest();
								pointCallback = null;
								continue;
							}
							sendBytes(BleCommandFactory.pieceInfoCommand());
							state = 24;
							sendRequest(mainCallback);
						}
						continue;
					}
					// Point record packet of 11 bytes. The low nibble of buffer[1] is a sequence
					// number 0..9 and bit 0x40 marks the last record. The record is appended
					// before the sequence check.
					case -31: {
						readFully(buffer, 1, 10);
						if (!running) {
							return;
						}
						TimeRecord record = UnpackManager.parseDateTime(buffer);
						records.add(record);
						// lastIndex 10 means a batch ended or a resend was asked for, so the next
						// packet is expected to be sequence 0.
						if (lastIndex == 10) {
							lastIndex = 0;
						}
						if (lastIndex == (buffer[1] & 0xf)) {
							lastIndex++;
							// After the tenth in-order packet of a batch that is not the last,
							// argument 1 asks for the next batch. Example: lastIndex 9 and
							// sequence 9 give lastIndex 10, and the following sequence-0 packet
							// passes after the reset to 0.
							if (lastIndex == 10 && (buffer[1] & 0x40) == 0) {
								sendBytes(BleCommandFactory.pointDataCommand(1));
								state = 18;
								sendRequest(mainCallback);
								continue;
							}
							if ((buffer[1] & 0x40) != 0) {
								// The closing command differs with deleteAfterSync, and the 500 ms
								// pause comes before the reader is torn down and the records are
								// delivered.
								if (DeviceConfig.deleteAfterSync) {
									sendBytes(BleCommandFactory.pointDataCommand(127));
								} else {
									sendBytes(BleCommandFactory.pointDataCommand(126));
								}
								delay(500);
								clearReader();
								cancelTimeout();
								deliverRecords(records);
								finishRequest();
								mainCallback = null;
							}
							continue;
						}
						// Packet out of order: drop pending bytes and ask for a resend.
						delay(100);
						if (queue != null) {
							queue.clear();
						}
						// Setting lastIndex to 10 makes the resent batch start matching again from
						// sequence 0.
						lastIndex = 10;
						sendBytes(BleCommandFactory.pointDataCommand(2));
						state = 18;
						sendRequest(mainCallback);
						continue;
					}
					// Realtime packets. Subtype 0 is a 6-byte header passed to pulseListener,
					// subtype 1 is an 8-byte measurement, and subtype 127 ends streaming.
					case -21: {
						readFully(buffer, 1, 1);
						if (!running) {
							return;
						}
						if (buffer[1] == 0) {
							readFully(buffer, 2, 4);
							if (!running) {
								return;
							}
							sendRequest(pulseListener);
							HeaderRecord header = UnpackManager.parseHeader(buffer);
							if (pulseListener != null) {
								pulseListener.onPulseHeader(header.getDeviceType(), header.getDataCount(), header.getDataType(),
										header.getStorageMode(), header.getFlag());
							}
							continue;
						}
						if (buffer[1] == 1) {
							readFully(buffer, 2, 6);
							if (!running) {
								return;
							}
							// The first measurement cancels the pending realtime retry.
							cancelRetryTimer();
							SeriesCRequest realtimeSpo2Packet;
							// The version comes from the -14 reply. Devices below 11 use the short
							// record layout.
							if (version < 11) {
								realtimeSpo2Packet = UnpackManager.parseRecordShort(buffer);
							} else {
								realtimeSpo2Packet = UnpackManager.parseRecordLong(buffer);
							}
							if (pulseListener != null && realtimeSpo2Packet != null) {
								sendRequest(pulseListener);
								pulseListener.onRealtimeData(realtimeSpo2Packet.getFlag(), realtimeSpo2Packet.getSpo2(),
										realtimeSpo2Packet.getPulseRate(), realtimeSpo2Packet.getPi());
							}
							if (spo2Listener != null && realtimeSpo2Packet != null) {
								sendRequest(spo2Listener);
								spo2Listener.onRealtimeSpo2Data(realtimeSpo2Packet.getSpo2(),
										realtimeSpo2Packet.getPulseRate(), realtimeSpo2Packet.getPi());
							}
							continue;
						}
						if (buffer[1] == 127) {
							readFully(buffer, 2, 1);
							if (!running) {
								return;
							}
							// Ends streaming: timers and reader are stopped and each listener gets
							// its end call once before being cleared.
							realtimeActive = false;
							clearReader();
							cancelPollTimer();
							cancelRetryTimer();
							cancelTimeout();
							if (pulseListener != null) {
								pulseListener.onRealtimeEnd();
								pulseListener = null;
							}
							if (spo2Listener != null) {
								spo2Listener.onRealtimeSpo2End();
								spo2Listener = null;
							}
						}
						continue;
					}
					// Series info header of 21 bytes. Bit 0x40 sets continuous, a non-zero low
					// nibble sets extended, and the sample count joins four 7-bit fields into 28
					// bits. For example, only b11=1 gives 128. A count of 0 ends the session.
					case -20: {
						readFully(buffer, 1, 20);
						if (!running) {
							return;
						}
						continuous = buffer[1] & 0x40;
						if ((buffer[1] & 0xf) == 0) {
							extended = false;
						} else {
							extended = true;
						}
						// The previous page is kept before the new pages are read.
						prevPageB = pageB;
						pageA = buffer[2] & 0x7f;
						pageB = buffer[3] & 0x7f;
						valuesStart = UnpackManager.formatDateTimeOffset(buffer);
						int low = buffer[10] & 0x7f | (buffer[11] & 0x7f) << 7 | (buffer[12] & 0x7f) << 14;
						sampleCount = (buffer[13] & 0x7f) << 21 | low;
						if (sampleCount == 0) {
							clearReader();
							cancelTimeout();
							flushRecords();
							finishRequest();
							mainCallback = null;
							continue;
						}
						// Choosing the download: a mode already set is honoured only if its
						// feature bit is present. Mode 0 prefers values (bit 4), then series B
						// (bit 2), then series A (bit 1). Example: flags 6 with mode 0 pick VALUES
						// through prepareWaveC. With no usable pairing the session finishes.
						if ((featureFlags & 1) != 1 || mode != DeviceConstants.MODE_SERIES_A) {
							if ((featureFlags & 2) == 2 && mode == DeviceConstants.MODE_SERIES_B) {
								prepareWaveB();
								continue;
							}
							if ((featureFlags & 4) == 4 && mode == DeviceConstants.MODE_VALUES) {
								prepareWaveC();
								continue;
							}
							if ((featureFlags & 4) == 4 && mode == 0) {
								mode = DeviceConstants.MODE_VALUES;
								prepareWaveC();
								continue;
							}
							if ((featureFlags & 2) == 2 && mode == 0) {
								mode = DeviceConstants.MODE_SERIES_B;
								prepareWaveB();
								continue;
							}
							if ((featureFlags & 1) != 1 || mode != 0) {
								clearReader();
								cancelTimeout();
								flushRecords();
								finishRequest();
								mainCallback = null;
								continue;
							}
							mode = DeviceConstants.MODE_SERIES_A;
						}
						prepareWaveA();
						continue;
					}
					// Block packets. Subtype 1 is a 24-byte series A block with its index in
					// b5|b6<<7. Subtypes 3 and 4 are 30-byte series B and values blocks with the
					// index in b3|b4<<7. buffer[2] selects the channel, and subtype 127 is the
					// final result.
					case -19: {
						readFully(buffer, 1, 1);
						if (!running) {
							return;
						}
						if (buffer[1] == 1) {
							readFully(buffer, 2, 22);
							if (!running) {
								return;
							}
							// The checksum gets an array of exactly the packet length, not the
							// whole 128-byte buffer.
							byte[] packet = new byte[24];
							for (int index = 0; index < 24; index++) {
								packet[index] = buffer[index];
							}
							byte checksum = UnpackManager.checksum(packet);
							int packetIndex = (buffer[5] & 0x7f | (buffer[6] & 0x7f) << 7) & 0xffff;
							if (buffer[2] == 1) {
								// A block is accepted only if its checksum matches and its index
								// equals the expected blockIndex. Otherwise the device is told to
								// resend, the queue is emptied after 500 ms to drop blocks in
								// flight, and the channel is re-requested from blockIndex.
								if (checksum == buffer[23] && packetIndex == blockIndex) {
									receiveWaveA(buffer);
								} else {
									sendBytes(BleCommandFactory.resendCommand(1, pageA, pageB));
									delay(500);
									if (byteQueue != null) {
										byteQueue.clear();
									}
									sendBytes(BleCommandFactory.seriesCommand(1, 1, pageA, pageB, blockIndex));
									state = 26;
								}
							} else if (buffer[2] == 2) {
								if (checksum == buffer[23] && packetIndex == blockIndex) {
									receiveWaveB(buffer);
								} else {
									sendBytes(BleCommandFactory.resendCommand(2, pageA, pageB));
									delay(500);
									if (byteQueue != null) {
										byteQueue.clear();
									}
									sendBytes(BleCommandFactory.seriesCommand(1, 2, pageA, pageB, blockIndex));
									state = 27;
								}
							} else if (buffer[2] == 3) {
								if (checksum == buffer[23] && packetIndex == blockIndex) {
									receiveWaveC(buffer);
								} else {
									sendBytes(BleCommandFactory.resendCommand(3, pageA, pageB));
									delay(500);
									if (byteQueue != null) {
										byteQueue.clear();
									}
									sendBytes(BleCommandFactory.seriesCommand(1, 3, pageA, pageB, blockIndex));
									state = 28;
								}
							}
							// The pending request is renewed whether the block was accepted or
							// re-requested.
							sendRequest(mainCallback);
							continue;
						}
						if (buffer[1] == 3) {
							readFully(buffer, 2, 28);
							if (!running) {
								return;
							}
							byte[] packet = new byte[30];
							for (int index = 0; index < 30; index++) {
								packet[index] = buffer[index];
							}
							byte checksum = UnpackManager.checksum(packet);
							int packetIndex = (buffer[3] & 0x7f | (buffer[4] & 0x7f) << 7) & 0xffff;
							if (buffer[2] == 1) {
								if (checksum == buffer[29] && packetIndex == blockIndex) {
									receiveWaveD(buffer);
								} else {
									sendBytes(BleCommandFactory.resendCommand(1, pageA, pageB));
									delay(500);
									if (byteQueue != null) {
										byteQueue.clear();
									}
									sendBytes(BleCommandFactory.compactSeriesCommand(3, 1, pageA, pageB, blockIndex));
									state = 29;
								}
							} else if (buffer[2] == 2) {
								if (checksum == buffer[29] && packetIndex == blockIndex) {
									receiveWaveE(buffer);
								} else {
									sendBytes(BleCommandFactory.resendCommand(2, pageA, pageB));
									delay(500);
									if (byteQueue != null) {
										byteQueue.clear();
									}
									sendBytes(BleCommandFactory.compactSeriesCommand(3, 2, pageA, pageB, blockIndex));
									state = 30;
								}
							} else if (buffer[2] == 3) {
								if (checksum == buffer[29] && packetIndex == blockIndex) {
									receiveWaveF(buffer);
								} else {
									sendBytes(BleCommandFactory.resendCommand(3, pageA, pageB));
									delay(500);
									if (byteQueue != null) {
										byteQueue.clear();
									}
									sendBytes(BleCommandFactory.compactSeriesCommand(3, 3, pageA, pageB, blockIndex));
									state = 31;
								}
							}
							sendRequest(mainCallback);
							continue;
						}
						if (buffer[1] == 4) {
							readFully(buffer, 2, 28);
							if (!running) {
								return;
							}
							byte[] packet = new byte[30];
							for (int index = 0; index < 30; index++) {
								packet[index] = buffer[index];
							}
							byte checksum = UnpackManager.checksum(packet);
							int packetIndex = (buffer[3] & 0x7f | (0x7f & buffer[4]) << 7) & 0xffff;
							if (buffer[2] == 1) {
								if (checksum == buffer[29] && packetIndex == blockIndex) {
									receiveValuesA(buffer);
								} else {
									sendBytes(BleCommandFactory.resendCommand(1, pageA, pageB));
									delay(500);
									if (byteQueue != null) {
										byteQueue.clear();
									}
									sendBytes(BleCommandFactory.compactSeriesCommand(4, 1, pageA, pageB, blockIndex));
									state = 32;
								}
							} else if (buffer[2] == 2) {
								if (checksum == buffer[29] && packetIndex == blockIndex) {
									receiveValuesB(buffer);
								} else {
									sendBytes(BleCommandFactory.resendCommand(2, pageA, pageB));
									delay(500);
									if (byteQueue != null) {
										byteQueue.clear();
									}
									sendBytes(BleCommandFactory.compactSeriesCommand(4, 2, pageA, pageB, blockIndex));
									state = 33;
								}
							} else if (buffer[2] == 3) {
								if (checksum == buffer[29] && packetIndex == blockIndex) {
									receiveValuesC(buffer);
								} else {
									sendBytes(BleCommandFactory.resendCommand(3, pageA, pageB));
									delay(500);
									if (byteQueue != null) {
										byteQueue.clear();
									}
									sendBytes(BleCommandFactory.compactSeriesCommand(4, 3, pageA, pageB, blockIndex));
									state = 34;
								}
							}
							sendRequest(mainCallback);
							continue;
						}
						if (buffer[1] == 127) {
							readFully(buffer, 2, 5);
							if (!running) {
								return;
							}
							clearReader();
							cancelTimeout();
							// buffer[5] 0 maps to result 0 and anything else to 1, with
							// mainCallback taking priority. break rather than continue leads to
							// finishRequest after the switch.
							if (buffer[5] == 0) {
								if (mainCallback != null) {
									mainCallback.onResult(0);
									mainCallback = null;
									break;
								}
								if (subCallback != null) {
									subCallback.onResult(0);
									subCallback = null;
								}
								break;
							}
							if (mainCallback != null) {
								mainCallback.onResult(1);
								mainCallback = null;
								break;
							}
							if (subCallback != null) {
								subCallback.onResult(1);
								subCallback = null;
							}
							break;
						}
						continue;
					}
					// Status reply: statusA comes from b3 and statusB from b5. Bit 1 of buffer[1]
					// ends the request at once.
					case -17: {
						readFully(buffer, 1, 7);
						if (!running) {
							return;
						}
						statusA = buffer[3] & 0x7f;
						statusB = buffer[5] & 0x7f;
						if ((buffer[1] & 1) == 1) {
							finishRequest();
							clearReader();
							cancelTimeout();
							continue;
						}
						if ((buffer[2] & 1) == 1) {
							// pendingRetry is set only after a status query sent from the -1 sync
							// reply or the -2 result 1, so this branch acts only on that answer.
							if (pendingRetry) {
								pendingRetry = false;
								// With checking enabled, a check command is sent first, and its -1
								// reply later runs the same status branching.
								if (DeviceConfig.isCheckEnabled()) {
									requestType = DeviceConstants.REQUEST_CHECK;
									sendBytes(BleCommandFactory.checkCommand());
									state = 41;
									sendRequest(mainCallback);
									continue;
								}
								if (statusA != 0) {
									// return leaves run, ending this thread. clearReader has
									// already set the reader field to null, so a later onBytes
									// starts a fresh one.
									if (mode == DeviceConstants.MODE_WAVE) {
										clearReader();
										cancelTimeout();
										flushRecords();
										finishRequest();
										mainCallback = null;
										return;
									}
									// statusA bit 1 asks for stored data 0 (state 6). Otherwise
									// bit 0x40 asks for stored data 6 (state 12).
									if ((statusA & 1) == 1) {
										sendBytes(BleCommandFactory.storedDataCommand(0));
										state = 6;
										sendRequest(mainCallback);
										continue;
									}
									if ((statusA & 0x40) == 64) {
										sendBytes(BleCommandFactory.storedDataCommand(6));
										state = 12;
										sendRequest(mainCallback);
									}
									continue;
								}
								if (statusB != 0) {
									// A subCallback is only asking for a delete, so it gets delete
									// 0 in state 35 instead of a download.
									if (subCallback != null) {
										sendBytes(BleCommandFactory.deleteCommand(0));
										state = 35;
										sendRequest(subCallback);
										continue;
									}
									if (mainCallback != null) {
										// Wave data is fetched only when no series, values or
										// point mode is already fixed. Bit 1 starts wave info 0
										// (state 13), and otherwise bit 2 starts wave info 1
										// (state 14).
										if (mode != DeviceConstants.MODE_SERIES_A
												&& mode != DeviceConstants.MODE_SERIES_B
												&& mode != DeviceConstants.MODE_VALUES
												&& mode != DeviceConstants.MODE_POINT) {
											mode = DeviceConstants.MODE_WAVE;
											if ((statusB & 1) == 1) {
												sendBytes(BleCommandFactory.waveInfoCommand(0));
												state = 13;
												sendRequest(mainCallback);
												continue;
											}
											if ((statusB & 2) == 2) {
												sendBytes(BleCommandFactory.waveInfoCommand(1));
												state = 14;
												sendRequest(mainCallback);
											}
											continue;
										}
										clearReader();
										cancelTimeout();
										flushRecords();
										finishRequest();
										mainCallback = null;
										return;
									}
								}
							}
							continue;
						}
						// A status without bit 1 in buffer[2] after a query ends the session. A
						// subCallback is told result 4.
						if (pendingRetry) {
							pendingRetry = false;
							clearReader();
							cancelTimeout();
							if (mainCallback != null) {
								flushRecords();
								finishRequest();
								mainCallback = null;
								continue;
							}
							if (subCallback != null) {
								subCallback.onResult(4);
								finishRequest();
								subCallback = null;
							}
						}
						continue;
					}
					// Error reply: state becomes 240 and is passed to the first non-null callback
					// in a fixed order, so only one listener or callback is told. break leads to
					// finishRequest.
					case -16: {
						readFully(buffer, 1, 1);
						if (!running) {
							return;
						}
						cancelRetryTimer();
						cancelPollTimer();
						cancelTimeout();
						state = 240;
						if (mainCallback != null) {
							mainCallback.onFail(state);
							mainCallback = null;
							break;
						}
						if (ackCallback != null) {
							ackCallback.onFail(state);
							ackCallback = null;
							break;
						}
						if (infoCallback != null) {
							infoCallback.onFail(state);
							infoCallback = null;
							break;
						}
						if (subCallback != null) {
							subCallback.onFail(state);
							subCallback = null;
							break;
						}
						if (pointCallback != null) {
							pointCallback.onFail(state);
							pointCallback = null;
							break;
						}
						if (pulseListener != null) {
							pulseListener.onFail(state);
							pulseListener = null;
							break;
						}
						if (spo2Listener != null) {
							spo2Listener.onFail(state);
							spo2Listener = null;
						}
						break;
					}
					// The 8 name bytes follow the header and are turned into a String with the
					// platform default charset. The version is then requested in state 3.
					case -15: {
						readFully(buffer, 1, 9);
						if (!running) {
							return;
						}
						byte[] name = new byte[8];
						for (int index = 0; index < name.length; index++) {
							name[index] = buffer[index + 1];
						}
						deviceName = new String(name);
						sendBytes(BleCommandFactory.versionCommand());
						state = 3;
						sendRequest(mainCallback);
						continue;
					}
					case -14: {
						readFully(buffer, 1, 7);
						if (!running) {
							return;
						}
						// The version is the low 7 bits of buffer[6] and selects the branch in
						// dispatchByVersion.
						version = buffer[6] & 0x7f;
						dispatchByVersion(version);
						continue;
					}
					// This reply is answered with the handshake, whose answer leads into the -15
					// name packet.
					case -13: {
						readFully(buffer, 1, 2);
						if (!running) {
							return;
						}
						sendBytes(BleCommandFactory.handshakeCommand());
						state = 2;
						sendRequest(mainCallback);
						continue;
					}
					case -2: {
						readFully(buffer, 1, 1);
						if (!running) {
							return;
						}
						// Subtype 9 carries a challenge. A 7-byte reply is computed from it and
						// the configured key and sent back, with no state change.
						if (buffer[1] == 9) {
							readFully(buffer, 2, 9);
							if (!running) {
								return;
							}
							byte[] challenge = UnpackManager.extractBytes(buffer);
							byte[] reply = new byte[7];
							new ValberiaFoetalEncryptUtils().computeDeviceKey(reply, challenge, DeviceConfig.encryptKey());
							sendBytes(BleCommandFactory.encryptedReplyCommand(reply));
							continue;
						}
						if (buffer[1] == 7) {
							readFully(buffer, 2, 3);
							if (!running) {
								return;
							}
							// Subtype 7 result: for a subCallback, 0 sends finish, 1 queries
							// status with pendingRetry set, and 2 fails with 256. Without a
							// subCallback, an infoCallback gets the raw value.
							int result = buffer[2] & 0x7f;
							if (subCallback != null) {
								if (result == 0) {
									sendBytes(BleCommandFactory.finishCommand());
									state = 40;
									sendRequest(subCallback);
									continue;
								}
								if (result == 1) {
									sendBytes(BleCommandFactory.statusCommand());
									state = 5;
									sendRequest(mainCallback);
									pendingRetry = true;
									continue;
								}
								if (result == 2) {
									subCallback.onFail(256);
									subCallback = null;
								}
								continue;
							}
							if (infoCallback != null) {
								cancelTimeout();
								infoCallback.onResult(result);
								finishRequest();
								infoCallback = null;
							}
							continue;
						}
						// Subtype 6 stores the feature flags that the -20 handler uses to pick a
						// mode, then asks for series info in state 25.
						if (buffer[1] == 6) {
							readFully(buffer, 2, 5);
							if (!running) {
								return;
							}
							featureFlags = buffer[2] & 0xff;
							sendBytes(BleCommandFactory.seriesInfoCommand(1));
							state = 25;
							sendRequest(mainCallback);
						}
						continue;
					}
					// Command acknowledgement of 3 bytes, handled according to requestType.
					case -1: {
						readFully(buffer, 1, 2);
						if (!running) {
							return;
						}
						if (requestType == DeviceConstants.REQUEST_SYNC) {
							sendBytes(BleCommandFactory.statusCommand());
							state = 5;
							sendRequest(mainCallback);
							pendingRetry = true;
							continue;
						}
						if (requestType == DeviceConstants.REQUEST_ACK) {
							if (ackCallback != null) {
								cancelTimeout();
								if (buffer[1] == 0) {
									ackCallback.onResult(0);
								} else {
									ackCallback.onResult(1);
								}
								finishRequest();
								ackCallback = null;
							}
							continue;
						}
						// For a check, buffer[1] 0 continues with the same branching as the -17
						// status handler, and any other value fails with 257.
						if (requestType == DeviceConstants.REQUEST_CHECK) {
							if (buffer[1] == 0) {
								if (subCallback != null) {
									sendBytes(BleCommandFactory.finishCommand());
									state = 40;
									sendRequest(subCallback);
									continue;
								}
								if (mainCallback != null) {
									if (statusA != 0) {
										if (mode == DeviceConstants.MODE_WAVE) {
											clearReader();
											cancelTimeout();
											flushRecords();
											finishRequest();
											mainCallback = null;
											return;
										}
										if ((statusA & 1) == 1) {
											sendBytes(BleCommandFactory.storedDataCommand(0));
											state = 6;
											sendRequest(mainCallback);
											continue;
										}
										if ((statusA & 0x40) == 64) {
											sendBytes(BleCommandFactory.storedDataCommand(6));
											state = 12;
											sendRequest(mainCallback);
										}
										continue;
									}
									if (statusB != 0) {
										if (mode != DeviceConstants.MODE_SERIES_A
												&& mode != DeviceConstants.MODE_SERIES_B
												&& mode != DeviceConstants.MODE_VALUES
												&& mode != DeviceConstants.MODE_POINT) {
											mode = DeviceConstants.MODE_WAVE;
											if ((statusB & 1) == 1) {
												sendBytes(BleCommandFactory.waveInfoCommand(0));
												state = 13;
												sendRequest(mainCallback);
												continue;
											}
											if ((statusB & 2) == 2) {
												sendBytes(BleCommandFactory.waveInfoCommand(1));
												state = 14;
												sendRequest(mainCallback);
											}
											continue;
										}
										clearReader();
										cancelTimeout();
										flushRecords();
										finishRequest();
										mainCallback = null;
										return;
									}
								}
								continue;
							}
							cancelTimeout();
							if (mainCallback != null) {
								mainCallback.onFail(257);
								mainCallback = null;
								break;
							}
							if (subCallback != null) {
								subCallback.onFail(257);
								subCallback = null;
							}
							break;
						}
						continue;
					}
					// An unknown header byte is skipped, so the next byte is read as a header.
					default:
						continue;
				}
				// Reached only through break, which is used by the final-result, error and
				// failed-check replies.
				finishRequest();
			}
		}
	}
}
