/*
 * Runs the frame reader on its own thread, driven by a table of StateHandler objects keyed by the
 * int state field. The run loop fetches the handler for the current state and calls it over and
 * over. Each handler consumes one field of the frame and advances state, and an IO error drops it
 * back to 0. The handlers share cmd, subCmd, remaining and dataBuff, which state 7 hands to
 * FrameCallback.onFrame. start must be called once after construction, and the loop ends only when
 * a read in state 0 throws IOException.
 */
package com.dortano.multicriteriasdk.msg.ble;

import android.util.SparseArray;

import com.dortano.multicriteriasdk.utils.LogUtils2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads framed packets from the input stream with a byte-wise state machine:
 * header (0xAA), marker (0x80), one skipped byte, length, command, sub command, payload, trailing byte.
 */
public class ConnectedThread implements Runnable{

    /**
     * onFrame is called from state 7, and onError only when the blocking read in state 0 fails.
     */
    public interface FrameCallback {
        void onError();
        void onFrame(int cmd, int subCmd, byte[] data);
    }

    /**
     * Filled once in the constructor, with one handler for each state from 0 to 7.
     */
    private SparseArray<StateHandler> handlers = new SparseArray<>();
    private int state = 0;
    /**
     * Counts the frame bytes still expected after the length byte. States 4 and 5 decrement it, so
     * what is left in state 6 is the payload size.
     */
    private int remaining = 0;
    private int cmd = 0;
    private int subCmd = 0;
    private InputStream inputStream;
    private byte[] dataBuff = null;

    private FrameCallback callback;
    private byte[] lastData = null;
    private boolean sameAsLast = false;
    private boolean running = true;
    private Thread thread = null;

    public ConnectedThread(FrameCallback callback, InputStream inputStream) {
        try {
            // The thread is only created here; start() launches run on it.
            thread = new Thread(this, "Maibobo");
            this.callback = callback;
            this.inputStream = inputStream;
            // state is changed only inside these handlers, so each of states 0 to 7 needs one
            // registered.
            initState0();
            initState1();
            initState2();
            initState3();
            initState4();
            initState5();
            initState6();
            initState7();
            LogUtils2.log("BlueToothStateMachine","------>[ConnectedThread] Constructure: Set up bluetooth socket i/o stream");
        } catch (Exception e) {
            // Failures are only logged, which can leave the object partly set up.
            LogUtils2.log("BlueToothStateMachine","------>[ConnectedThread] temp sockets not created-------" + e);
        }
    }


    private void initState0(){
        handlers.append(0, new StateHandler() {
            public void handle() {
                try {
                    byte[] bytes = new byte[1];
                    // Unlike the later states, this read blocks without checking available(), so
                    // between frames the thread waits here instead of cycling.
                    inputStream.read(bytes);
                    LogUtils2.log("BlueToothStateMachine", "status---" + state + "----e[0]=" + bytes[0]);

                    // A byte is sign-extended when compared with an int, so 0xAA arrives as -86,
                    // which equals 0xFFFFFFAA. Any other byte keeps state 0 and is discarded.
                    if (0xFFFFFFAA == bytes[0]) {
                        state = 1;
                    }
                    // Paces the header search to at most one byte every 10 ms.
                    Thread.sleep(10);
                    LogUtils2.log("BlueToothStateMachine", "status---0----ok--IOException--");
                } catch (IOException e) {
                    // Only this failure reports onError and stops the run loop; failures in the
                    // later states just restart at state 0.
                    callback.onError();
                    LogUtils2.log("BlueToothStateMachine", "status---" + state + "----error--IOException--" + e.toString());
                    running = false;
                    state = 0;
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    // An interrupt only resets to state 0 and leaves the loop running.
                    LogUtils2.log("BlueToothStateMachine", "status---0----error--InterruptedException--" + e.toString());
                    state = 0;
                    e.printStackTrace();
                }
            }
        });
    }
    private void initState1(){
        handlers.append(1, new StateHandler() {
            public void handle() {
                try {
                    // Non-blocking: with nothing buffered the handler returns and run calls it
                    // again straight away.
                    if (inputStream.available() >= 1) {
                        byte[] bytes = new byte[1];
                        inputStream.read(bytes);
                        LogUtils2.log("BlueToothStateMachine", "status---state=" + state + "----e[0]=" + bytes[0]);

                        // The same sign extension applies, so 0x80 arrives as -128. Other bytes
                        // keep state 1, and bytes are skipped until the marker shows up.
                        if (0xFFFFFF80 == bytes[0]) {
                            state = 2;
                        }
                    }
                } catch (IOException e) {
                    LogUtils2.log("BlueToothStateMachine", "status---" + state + "----error--IOException--" + e.toString());
                    state = 0;
                    e.printStackTrace();
                }
            }
        });
    }
    private void initState2(){
        handlers.append(2, new StateHandler() {
            public void handle() {
                try {
                    if (inputStream.available() >= 1) {
                        byte[] bytes = new byte[1];
                        inputStream.read(bytes);
                        LogUtils2.log("BlueToothStateMachine", "status---state=" + state + "----e[0]=" + bytes[0]);
                        // The byte after the marker is consumed without being checked or stored.
                        state = 3;
                    }
                } catch (IOException e) {
                    state = 0;
                    LogUtils2.log("BlueToothStateMachine", "status---2----error--IOException--" + e.toString());
                    e.printStackTrace();
                }
            }
        });
    }
    private void initState3(){
        handlers.append(3, new StateHandler() {
            public void handle() {
                try {
                    if (inputStream.available() >= 1) {
                        byte[] bytes = new byte[1];

                        inputStream.read(bytes);
                        LogUtils2.log("BlueToothStateMachine", "status---state=" + state + "----e[0]=" + bytes[0]);

                        // Masking keeps the length in 0 to 255 instead of letting bytes above 0x7F
                        // go negative.
                        remaining = (bytes[0] & 0xFF);
                        state = 4;
                    }
                } catch (IOException e) {
                    state = 0;
                    LogUtils2.log("BlueToothStateMachine", "status---3----error--IOException--" + e.toString());
                    e.printStackTrace();
                }
            }
        });
    }
    private void initState4(){
        handlers.append(4, new StateHandler() {
            public void handle() {
                try {
                    if (inputStream.available() >= 1) {
                        byte[] bytes = new byte[1];

                        inputStream.read(bytes);
                        LogUtils2.log("BlueToothStateMachine", "status---state=" + state + "----e[0]=" + bytes[0]);
                        // The command and sub command count toward the length; a length byte of 9
                        // leaves 9 - 1 - 1 = 7 payload bytes for state 6.
                        remaining--;

                        cmd = (bytes[0] & 0xFF);
                        state = 5;
                    }
                } catch (IOException e) {
                    state = 0;
                    LogUtils2.log("BlueToothStateMachine", "status---4----error--IOException--" + e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    private void initState5(){
        handlers.append(5, new StateHandler() {
            public void handle() {
                try {
                    if (inputStream.available() >= 1) {
                        byte[] bytes = new byte[1];

                        inputStream.read(bytes);
                        LogUtils2.log("BlueToothStateMachine", "status---state=" + state + "----e[0]=" + bytes[0]);

                        remaining--;
                        subCmd = (bytes[0] & 0xFF);
                        state = 6;
                    }
                } catch (IOException e) {
                    state = 0;
                    LogUtils2.log("BlueToothStateMachine", "status---5----error--IOException--" + e.toString());
                    e.printStackTrace();
                }
            }
        });
    }


    private void initState6(){
        handlers.append(6, new StateHandler() {
            public void handle() {
                try {
                    // Reads only when the whole payload is already buffered, so a single read
                    // fills dataBuff; until then the state stays 6. If the count is 0 or less, no
                    // payload is read and dataBuff keeps whatever it held before.
                    if ((remaining > 0) && (inputStream.available() >= remaining)) {
                        dataBuff = new byte[remaining];
                        LogUtils2.log("BlueToothStateMachine", "status---state=" + state + "----dataBuff.length=" + dataBuff.length);

                        inputStream.read(dataBuff);
                        if (lastData != null) {
                            sameAsLast = lastData.equals(dataBuff);
                        }
                        lastData = dataBuff;
                        remaining = 0;
                    }
                    // State 7 is entered once the payload was read, or when there is none.
                    if (remaining <= 0) state = 7;
                } catch (IOException e) {
                    state = 0;
                    LogUtils2.log("BlueToothStateMachine", "status---6----error--IOException--" + e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    private void initState7(){
        handlers.append(7, new StateHandler() {
            public void handle() {
                // A frame is delivered only after its trailing byte has been read, and that byte's
                // value is not checked.
                if (!sameAsLast) {
                    try {
                        if (inputStream.available() >= 1) {
                            byte[] bytes = new byte[1];

                            inputStream.read(bytes);
                            LogUtils2.log("BlueToothStateMachine", "status---state=" + state + "----e[0]=" + bytes[0]);

                            // dataBuff is passed as it is, and the same array also stays
                            // referenced as lastData.
                            callback.onFrame(cmd, subCmd, dataBuff);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtils2.log("BlueToothStateMachine", "status---" + state + "----error--IOException--" + e.toString());
                    }finally {
                        // Whether the trailing read ran or failed, the machine goes back to
                        // searching for a header.
                        state = 0;
                    }
                }
            }
        });
    }

    /**
     * Call this once only; Thread.start throws IllegalThreadStateException on a second call.
     */
    public void start() {
        thread.start();
    }

    @Override
    public void run() {
        StateHandler handler;
        // States 1 to 7 return at once when no byte is buffered, so the loop keeps cycling until
        // running turns false.
        while (running){
            handler = handlers.get(state);
            LogUtils2.log("BlueToothStateMachine", "run: ------ handler="+handler.toString());
            if(handler != null){
                handler.handle();
            }
        }
    }
}
