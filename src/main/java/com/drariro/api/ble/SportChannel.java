/*
 * Drives a single BLE link to a wearable over two GATT services. Sport commands are written to
 * fff1 of the fff0 service and their replies arrive as fff2 notifications; card commands are
 * written to ffe1 and their replies arrive on ffe2. sendCommand writes a sport command at once
 * when none is outstanding and queues it otherwise, and most reply handlers clear the static
 * isBusy flag and call sendNext(false), which cancels the pending two-second timeout message and
 * releases the next queued packet. onCharacteristicChanged reassembles notification chunks into
 * frames, dispatches them by command byte and reports results to the BleCallback set through
 * setListener. transceive blocks its caller on a CountDownLatch that the ffe2 handler counts down,
 * and sport commands are dropped while that wait is open.
 */
package com.drariro.api.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * getInstance creates the only instance on first use and rebinds it to the given connection on
 * every later call.
 */
final class SportChannel {
  public static boolean debug;
  private static volatile SportChannel instance = null;
  /**
   * Full 128-bit forms of 16-bit ids on the Bluetooth base UUID; the ffe0 service carries card
   * traffic, with ffe1 written by ffe1Writer and ffe2 delivering replies.
   */
  public static final UUID serviceFfe0Uuid = UUID
      .fromString("0000ffE0-0000-1000-8000-00805f9b34fb");
  public static final UUID ffe2CharacteristicUuid = UUID
      .fromString("0000ffE2-0000-1000-8000-00805f9b34fb");
  private static UUID ffe1CharacteristicUuid = UUID
      .fromString("0000ffE1-0000-1000-8000-00805f9b34fb");
  /**
   * The fff0 service carries sport traffic: fff1 is written by sportWriter and fff2 delivers the
   * chunks that onCharacteristicChanged reassembles.
   */
  public static final UUID sportServiceUuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
  public static final UUID fff2CharacteristicUuid = UUID
      .fromString("0000fff2-0000-1000-8000-00805f9b34fb");
  private static UUID fff1CharacteristicUuid = UUID
      .fromString("0000fff1-0000-1000-8000-00805f9b34fb");
  /**
   * Standard Client Characteristic Configuration descriptor; writing it makes the peripheral start
   * or stop sending notifications.
   */
  private static final UUID clientConfigUuid = UUID
      .fromString("00002902-0000-1000-8000-00805f9b34fb");

  private GattOutputStream sportWriter; // 用于写操作
  private GattOutputStream ffe1Writer;
  /**
   * Static, so it is shared across the class; set after each successful sport write and cleared by
   * reply handlers, transceive, clearQueue and write failures. While it is set, sendCommand queues
   * ordinary commands and transceive refuses to run.
   */
  protected static boolean isBusy = false; // 表示是否有操作在执行
  /**
   * Sport frame assembly state: chunks are appended to notifyBuffer at notifyOffset, frameLength
   * is taken once eight bytes are in, and a complete frame is copied to frameBuffer before
   * dispatch.
   */
  private boolean frameStarted;
  private byte[] frameBuffer;
  private byte[] notifyBuffer;
  private int frameLength;
  private int notifyOffset;
  /**
   * Commands that arrived while isBusy was set; sendNext takes them out one at a time in arrival
   * order.
   */
  private LinkedList<Packet> commandQueue;
  /**
   * sendCommand posts message 0 two seconds after each write and sendNext(false) removes it, so
   * the message is only delivered when no reply released the channel within that time.
   */
  private Handler timeoutHandler;
  private BleCallback listener;
  /**
   * Reset to zero by startSession and passed to the time sync packet.
   */
  private int sessionSeq;
  private int sessionPage;
  private int sessionIndex;
  private BleCommand apduBuilder;
  /**
   * Payload of the latest complete card reply, set by the ffe2 handler and read by transceive
   * after its wait; null until a reply arrives.
   */
  private byte[] cardResponse;
  /**
   * Holds three 120-byte sleep parts back to back at offsets 0, 120 and 240.
   */
  private byte[] sleepData;
  /**
   * Non-null with a count of one while transceive waits for a card reply; sendCommand drops sport
   * commands during that time.
   */
  private CountDownLatch responseLatch;

  private static int apduTimeoutMs = 10000; /* 卡APDU命令超时毫秒 */

  private SportChannel() {
    // Card replies collect in 1024-byte buffers made once here; the sport frame buffers are made
    // by getInstance instead, which replaces them on every call.
    respBuffer = new byte[1024];
    respCopy = new byte[1024];
    respGrabFlag = false;
    respWaitAtStart = false;
    commandQueue = new LinkedList<Packet>();
    // Bound to the main looper, so timeout messages are handled on the main thread whichever
    // thread sent the command.
    timeoutHandler = new SessionHandler(this, Looper.getMainLooper());
    cardResponse = null;
    sleepData = new byte[360];
  }

  public static synchronized SportChannel getInstance(Context ctx, BluetoothGatt mGatt)
      throws Exception {
    // Created once; the BleCommand builder is given the instance it belongs to.
    if (instance == null) {
      instance = new SportChannel();
      instance.apduBuilder = new BleCommand(instance);
    }
    // Every call discards any partly assembled sport frame by resetting the assembly state and
    // allocating fresh 512-byte buffers, even when a later check throws.
    instance.frameStarted = false;
    instance.frameBuffer = new byte[512];
    instance.notifyBuffer = new byte[512];
    instance.frameLength = 0;
    instance.notifyOffset = 0;
    // Throws when the sport service or its write characteristic is missing; sportWriter then keeps
    // its earlier value, null on the first call.
    BluetoothGattService service = mGatt.getService(sportServiceUuid);
    if (service == null) {
      throw new Exception("Sport Service not found");
    }

    BluetoothGattCharacteristic characteristic1 =
        service.getCharacteristic(fff1CharacteristicUuid);
    if (characteristic1 == null) {
      throw new Exception("Sport characteristic not found");
    }

    instance.sportWriter = new GattOutputStream(mGatt, characteristic1);

    // The card service is optional: when it is absent ffe1Writer is left as it was, and while it
    // stays null transceive returns null.
    BluetoothGattService serviceFfe0 =
            mGatt.getService(serviceFfe0Uuid);
    if (serviceFfe0 != null) {
      BluetoothGattCharacteristic charFfe1 =
              serviceFfe0.getCharacteristic(ffe1CharacteristicUuid);
      instance.ffe1Writer = new GattOutputStream(mGatt, charFfe1);
    }
    return instance;
  }

  /**
   * Enables or disables fff2 notifications in two steps: setCharacteristicNotification turns on
   * local delivery of the callbacks, and writing the 0x2902 descriptor asks the peripheral to send
   * them. The service passed is searched for fff2; a missing characteristic or descriptor is only
   * logged.
   */
  public static void enableSportNotify(BluetoothGatt mGatt, BluetoothGattService service,
      boolean notify) {
    BluetoothGattCharacteristic characteristicNotifyMi =
        service.getCharacteristic(fff2CharacteristicUuid);
    if (characteristicNotifyMi != null) {
      mGatt.setCharacteristicNotification(characteristicNotifyMi, notify);
      BluetoothGattDescriptor clientConfig =
          characteristicNotifyMi.getDescriptor(clientConfigUuid);
      if (clientConfig != null) {
        clientConfig
            .setValue(notify ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        mGatt.writeDescriptor(clientConfig);
      } else {
        Log.e("PARSER", "characteristic not found!");
      }
    } else {
      Log.e("PARSER", "characteristic not found!");
    }
  }

  /**
   * A tag of true does nothing. False cancels the pending timeout message and sends the oldest
   * queued packet with the flags it was queued with; callers clear isBusy first, so that packet is
   * written rather than queued again.
   */
  void sendNext(boolean tag) {
    if (!tag) {
      timeoutHandler.removeMessages(0);
      Packet p = commandQueue.poll();
      if (p != null) {
        sendCommand(p.data, p.bypassBusy, p.expectAck);
      }
    }
  }

  /**
   * Writes one sport command or queues it. Example: with isBusy set and bypassBusy false the
   * packet is appended to the queue, which is first emptied if it already holds eight; with
   * bypassBusy true, as heartbeats and sleep part requests use, it is written at once even while
   * another command is outstanding.
   */
  private synchronized void sendCommand(byte[] data, boolean bypassBusy, boolean expectAck) {
    // While transceive waits on the card latch, sport commands are dropped, not queued.
    if (responseLatch != null && responseLatch.getCount() != 0) {
      Log.e("#################", "APDU WORKING.. CMD IGNORE");
      return;
    }
    if (isBusy && !bypassBusy) {
      Packet p = new Packet(this, data, bypassBusy, expectAck);
      if (commandQueue.size() >= 8) {
        commandQueue.clear();
      }
      // contains uses Packet.equals, so an equal packet already waiting is not added twice.
      if (!commandQueue.contains(p)) {
        commandQueue.add(p);
      }
    } else {
      try {
        sportWriter.write(data, 0, data.length);
      } catch (Exception e) {
        isBusy = false;
        sendNext(false);
        e.printStackTrace();
        return;
      }
      // Marks the channel as waiting for a reply; sendNext(true) leaves the queue and the timer
      // untouched.
      isBusy = true;
      sendNext(true);
      // Both branches restart the same two-second timeout, whether or not an acknowledgement is
      // expected.
      if (isBusy && !expectAck) {
        timeoutHandler.removeMessages(0);
        timeoutHandler.sendEmptyMessageDelayed(0, 2000L);
      } else if (isBusy) {
        timeoutHandler.removeMessages(0);
        timeoutHandler.sendEmptyMessageDelayed(0, 2000L);
      }
    }
  }
  
  /**
   * Same two-step enabling as enableSportNotify, for the ffe2 card reply characteristic; the
   * service passed is searched for ffe2.
   */
  public static void enableCardNotify(BluetoothGatt mGatt, BluetoothGattService service,
        boolean notify) {
          BluetoothGattCharacteristic characteristicNotifyMi =
                  service.getCharacteristic(ffe2CharacteristicUuid);
          if (characteristicNotifyMi != null) {
            mGatt.setCharacteristicNotification(characteristicNotifyMi, notify);
            BluetoothGattDescriptor clientConfig =
                    characteristicNotifyMi.getDescriptor(clientConfigUuid);
            if (clientConfig != null) {
              clientConfig
                      .setValue(notify ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                          : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
              mGatt.writeDescriptor(clientConfig);
            } else {
              Log.e("PARSER", "characteristic not found!");
            }
          } else {
            Log.e("PARSER", "characteristic not found!");
          }
        }
  
  /**
   * Writes a card command to ffe1 and blocks the calling thread until the ffe2 handler counts down
   * the latch or apduTimeoutMs passes. Returns null when a sport command is outstanding, when
   * there is no card writer, when the write fails or when no reply came in time; otherwise the
   * reply payload.
   */
  private byte[] transceive(byte[] cmd) {
    byte[] result = null;
    if (isBusy) {
      Log.e("PARSER", "Sport Channel Busy");
    } else {
      cardResponse = null;
      if(ffe1Writer != null){
        // A still-open latch from an earlier call is counted down so its waiting thread wakes;
        // that thread then reads the cardResponse just set to null.
        if (responseLatch != null && responseLatch.getCount() != 0){
          responseLatch.countDown();
        }
        responseLatch = new CountDownLatch(1);
        try {
          ffe1Writer.write(cmd, 0, cmd.length);
        } catch (Exception e) {
          isBusy = false;
          sendNext(false);
          e.printStackTrace();
          return result;
        }
        // 实现超时计数器
        try{
          // The boolean from await is ignored, so a timeout and a reply are told apart only by
          // whether cardResponse was set.
          responseLatch.await(apduTimeoutMs, TimeUnit.MILLISECONDS);
        } catch(Exception e){}
        // Releases the channel for queued sport commands once the wait ends, reply or not.
        isBusy = false;
        sendNext(false);
        result = cardResponse;
      }else{
        System.err.println("CAN NOT FIND CARD WRITE");
        isBusy = false;
        sendNext(false);
      }
    }
    return result;
  }


  /**
   * Status byte 10 values 0, 1 and 2 all release the channel and send the next queued command; any
   * other value leaves isBusy set until another reply or clearQueue.
   */
  private void handleStatus(byte[] fb) {
    switch (fb[10] & 0xFF) {
      case 0:
        isBusy = false;
        sendNext(false);
        break;
      case 1:
        isBusy = false;
        sendNext(false);
        break;
      case 2:
        isBusy = false;
        sendNext(false);
        break;
      default:
    }
  }

  /**
   * Reads the frame length as a 32-bit big-endian value from bytes 4 to 7 and saves the two bytes
   * at the end of that length. Crc16.addCrc16 is run over the first length minus two bytes, the
   * two trailing bytes are read again, and the frame passes when they equal the saved ones. Any
   * exception, such as a length pointing outside the array, yields false.
   */
  private static boolean checkCrc(byte[] f) {
    boolean result = false;
    try {
      int cl = ((f[4] & 0xFF) << 24) + ((f[5] & 0xFF) << 16) + ((f[6] & 0xFF) << 8) + (f[7] & 0xFF);
      byte tmp0 = f[cl - 2];
      byte tmp1 = f[cl - 1];
      Crc16.addCrc16(f, cl - 2);
      byte tmp2 = f[cl - 2];
      byte tmp3 = f[cl - 1];
      if(tmp0 == tmp2 && tmp1 == tmp3){
        result = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Sends the query packet with bypassBusy set, so it goes out even while a command is
   * outstanding.
   */
  private void sendHeartbeat() {
    sendCommand(BleCommand.buildQueryPacket((byte) 0x00), true, true);
  }

  /**
   * Empties the queue and releases the channel; sendNext then only cancels the pending timeout,
   * since nothing is left to send.
   */
  protected final void clearQueue() {
    commandQueue.clear();
    isBusy = false;
    sendNext(false);
  }

  /**
   * Resets the session counters and sends a time sync packet; the arguments are not used.
   */
  public final void startSession(int seq, int page, int index) {
    this.sessionPage = 0;
    this.sessionIndex = 0;
    this.sessionSeq = 0;
    synchronized (this) {
      // bypassBusy is false, so if a command is outstanding the time sync packet waits in the
      // queue.
      sendCommand(BleCommand.buildTimeSyncPacket(sessionSeq, sessionPage), false, true);
    }
  }

  /**
   * Passes the write-completed callback to the sendNext of the writer bound to that
   * characteristic. The FFF1 log line appears for any written characteristic while sportWriter is
   * null.
   */
  public final void onCharacteristicWritten(BluetoothGattCharacteristic t) {
    if (fff1CharacteristicUuid.equals(t.getUuid()) && sportWriter != null) {
      sportWriter.sendNext();
    } else if (sportWriter == null) {
      Log.e("PARSER", "FFF1 WRITER NULL");
    }
    if (ffe1CharacteristicUuid.equals(t.getUuid())) {
      if(ffe1Writer != null){
        ffe1Writer.sendNext();
      } else {
        Log.e("PARSER", "FFE1 WRITER NULL");
      }
    }
  }

  /**
   * Card reply assembly state: chunks collect in respBuffer at respOffset, and respWaitAtStart is
   * set once a start byte and the length byte are in, with respLength then holding the whole reply
   * size.
   */
  private byte[] respBuffer, respCopy;
  private int respOffset;
  private int respLength;
  private boolean respGrabFlag;
  private boolean respWaitAtStart;
  /**
   * Entry point for every notification. A few short messages are recognised by their header before
   * any reassembly; after that fff2 chunks are built into sport frames, ffe2 chunks into card
   * replies, and other characteristics are ignored.
   */
  public final void onCharacteristicChanged(final BluetoothGattCharacteristic t) {
    byte[] rv = t.getValue();
    int nv = rv.length;
      // A notification starting with A7 B8 00 01 that passes the length checks is tested for three
      // short messages, which return without touching either assembly buffer; anything else falls
      // through to reassembly. This test does not look at which characteristic sent the
      // notification.
      if (nv > 8
          && (rv[0] & 0xFF) == 0xA7 && (rv[1] & 0xFF) == 0xB8 && (rv[2] & 0xFF) == 0 && (rv[3] & 0xFF) == 1
          && (((rv[4] & 0xFF) << 24) + ((rv[5] & 0xFF) << 16) + ((rv[6] & 0xFF) << 8) + rv[7] & 0xFF) == nv
          && (((rv[4] & 0xFF) << 24) + ((rv[5] & 0xFF) << 16) + ((rv[6] & 0xFF) << 8) + rv[7] & 0xFF) > 10) {
        // For 08 06 02, handleStatus sees 2 in byte 10 and releases the channel; 08 05 is dropped
        // with no effect, and 90 01 90 04 is reported as TAG_CTRL_CALLPHONE.
        if ((rv[8] & 0xff) ==  0x08 && (rv[9] & 0xff) == 0x06 && (rv[10] & 0xff) == 0x02) {
          handleStatus(rv);
          return;
        }else if ((rv[8] & 0xff) ==  0x08 && (rv[9] & 0xff) == 0x05) {
          return;
        }else if (nv > 11 && (rv[8] & 0xff) ==  0x90 && (rv[9] & 0xff) == 0x01 
            && (rv[10] & 0xff) ==  0x90 && (rv[11] & 0xff) == 0x04) {
          if(listener != null){
            listener.receiveDeviceCtrl(ConfigTag.TAG_CTRL_CALLPHONE);
          }
          return;
        }
      }
      if (t.getUuid().equals(fff2CharacteristicUuid)) {
        if (notifyBuffer != null) {
          synchronized (notifyBuffer) {
            try {
              // A chunk that would overflow the 512-byte buffer resets assembly and is dropped, so
              // a frame whose length field exceeds 512 can never complete.
              if (notifyOffset + nv <= notifyBuffer.length) {
                System.arraycopy(rv, 0, notifyBuffer, notifyOffset, nv);
                notifyOffset += nv;
                // Frame length is the big-endian 16-bit value in bytes 6 and 7. Example: chunks of
                // 20, 20 and 10 bytes with bytes 6 and 7 equal to 00 32 complete a 50-byte frame
                // on the third chunk.
                if (!frameStarted && notifyOffset >= 8) {
                  frameLength = ((notifyBuffer[6] & 0xFF) << 8) + (notifyBuffer[7] & 0xFF);
                  frameStarted = true;
                }
                // Bytes past frameLength in the final chunk are lost, since the offset returns to
                // zero.
                if (frameStarted && notifyOffset >= frameLength) {
                  notifyOffset = 0;
                  frameStarted = false;
                  System.arraycopy(notifyBuffer, 0, frameBuffer, 0, frameLength);
                  // Byte 8 selects the command; most cases clear isBusy and call sendNext(false),
                  // so the next queued command goes out before the listener is told.
                  switch (frameBuffer[8] & 0xFF) {
                    case 0x00: // 设置用户ID和密钥的响应
                      isBusy = false;
                      sendNext(false);
                      // Byte 9 picks the sub-response and byte 11 its result: in sub-response 1,
                      // results 1 to 3 are passed on unchanged and others report nothing;
                      // sub-response 2 maps result 1 to 2 and anything else to 3; sub-response 3
                      // maps 1 to 4 and anything else to 5.
                      switch (frameBuffer[9] & 0xFF) {
                        case 1:
                          if ((frameBuffer[11] & 0xff) == 1) {
                            if (listener != null) {
                              listener.receiveBindEvent(1);
                            }
                          } else if ((frameBuffer[11] & 0xff) == 2) {
                            if (listener != null) {
                              listener.receiveBindEvent(2);
                            }
                          } else if ((frameBuffer[11] & 0xff) == 3) {
                            if (listener != null) {
                              listener.receiveBindEvent(3);
                            }
                          }
                          break;
                        case 2:
                          if (listener != null) {
                            listener
                                .receiveBindEvent((frameBuffer[11] & 0xff) == 1 ? 2 : 3);
                          }
                          break;
                        case 3:
                          if (listener != null) {
                            listener.receiveBindEvent((frameBuffer[11] & 0xff) == 1 ? 4 : 5);
                          }
                          break;
                      }
                      break;
                    case 0x04: // 时间同步
                      // Answers with a heartbeat that bypasses the busy flag, then reports byte 9;
                      // isBusy is not cleared here.
                      sendHeartbeat();
                      if(listener != null){
                        listener.receiveTimeSyncCall(frameBuffer[9] & 0xff);
                      }
                      break;
                    case 0x05:
                      isBusy = false;
                      sendNext(false);
                      break;
                    case 0x90:
                      isBusy = false;
                      sendNext(false);
                      // Reports only when byte 9 is 1 and byte 10 is 0x90, using bytes 10 and 11
                      // as a 16-bit code; bytes 90 04 give code 0x9004.
                      int configSW = frameBuffer[9] & 0xff;
                      if (configSW == 1 && (frameBuffer[10] & 0xFF) == 0x90
                          && listener != null) {
                        listener.receiveDeviceCtrl(ConfigTag
                            .fromCode(((frameBuffer[10] & 0xFF) << 8) + (frameBuffer[11] & 0xff)));
                      }
                      break;
                    case 0x91: // 设备控制结果反馈
                      isBusy = false;
                      sendNext(false);
                      if(listener != null){
                        // The code is built from bytes 8 and 9, so its high byte is always 0x91;
                        // byte 9 of 0x02 gives 0x9102.
                        int value = ((frameBuffer[8] & 0xFF) << 8) + (frameBuffer[9] & 0xFF);
                        listener.receiveDeviceCtrl(ConfigTag.fromCode(value));
                      }
                      break;
                    case 0x95:
                      isBusy = false;
                      sendNext(false);
                      break;
                    case 0x92:
                      isBusy = false;
                      sendNext(false);
                      if (listener != null) {
                        listener.receiveDeviceCtrl(ConfigTag.TAG_CTRL_SHUTDOWN);
                      }
                      // falls through to the battery report
                    case 0x9f: // 电池电量反馈
                      // Reached directly for 0x9f and by fall-through from 0x92, so a shutdown
                      // frame also reports byte 10 as the battery level, a value from 0 to 255.
                      isBusy = false;
                      sendNext(false);

                      int batteryValue = frameBuffer[10] & 0xFF;
                      if (listener != null) {
                        listener.receiveDeviceBattery(batteryValue);
                      }
                      break;
                    case 0x9e:
                      // Byte 9 is compared as a signed byte; values other than 0 and 1 leave
                      // isBusy set.
                      switch (frameBuffer[9]) {
                        case 0x00: // 设置用户信息反馈
                          isBusy = false;
                          sendNext(false);
                          if (listener != null) {
                            listener.receiveSetDeviceConfig(ConfigTag
                                .fromCode(((frameBuffer[10] & 0xFF) << 8) + (frameBuffer[11] & 0xff)));
                          }
                          break;
                        case 0x01:
                          // App请求设备用户信息的响应（返回用户信息TLV格式：指令Tag 长度 参数）
                          byte[] tlv = new byte[((frameBuffer[6] & 0xFF) << 8)
                              + (frameBuffer[7] & 0xFF) - 12];
                          // The TLV area starts at byte 10 and leaves out the ten header bytes and
                          // the two trailing bytes, so a frame length of 30 gives 18 TLV bytes,
                          // bytes 10 to 27.
                          System.arraycopy(frameBuffer, 10, tlv, 0, tlv.length);
                          HashMap<ConfigTag, Object> configMap = new HashMap<>();
                          // Tags not known here are kept under TAG_COMMON, each by its code.
                          HashMap<Integer, byte[]> commonTags = new HashMap<>();
                          int cur = 0;
                          
                          // Each entry is a two-byte big-endian tag, a one-byte length and the
                          // value. Parsing stops at the end of the data or at the first entry
                          // whose length byte is zero. Example: bytes 9E 03 01 01 set TAG_USER_SEX
                          // to the byte 1 and move the cursor on by four.
                          while (cur + 2 < tlv.length && tlv[cur + 2] != 0) {
                            int tag = ((tlv[cur] & 0xFF) << 8) + (tlv[cur + 1] & 0xFF);
                            int length = tlv[cur + 2] & 0xFF;
                            // an entry tagged 0x9E23 is skipped unless its length is 2
                            if (tag == 0x9E23 && length != 2) {
                              cur += 4;
                              continue;
                            }
                            ConfigTag realTag;
                            Object realValue;
                            switch (tag) {
                              case 0x9E03:
                                realTag = ConfigTag.TAG_USER_SEX;
                                // Single-byte values are stored as boxed signed Byte, so a value
                                // byte of 0xC8 reads back as -56.
                                realValue = tlv[cur + 3];
                                break;
                              case 0x9E04:
                                realTag = ConfigTag.TAG_USER_STEPLEN;
                                realValue = tlv[cur + 3];
                                break;
                              case 0x9E05:
                                realTag = ConfigTag.TAG_MSG_VIBRATE;
                                realValue = (tlv[cur + 3] == 0x01 ? true : false);
                                break;
                              case 0x9E07:
                                realTag = ConfigTag.TAG_ALARM;
                                realValue = null;
                                break;
                              case 0x9E08:
                                realTag = ConfigTag.TAG_USER_AGE;
                                realValue = tlv[cur + 3];
                                break;
                              case 0x9E0A:
                                realTag = ConfigTag.TAG_OLED_LIGHT;
                                realValue = tlv[cur + 3];
                                break;
                              case 0x9E0D:
                                realTag = ConfigTag.TAG_DISPLAY_LIGHT;
                                // This tag's flag is read from the third value byte, not the
                                // first.
                                realValue = (tlv[cur + 5] == 1);
                                break;
                              case 0x9E0F:
                                realTag = ConfigTag.TAG_ANTILOST_DELAY;
                                realValue = tlv[cur + 3];
                                break;
                              case 0x9E10:
                                realTag = ConfigTag.TAG_ANTILOST_ENABLE;
                                realValue = (tlv[cur + 3] == 0x01 ? true : false);
                                break;
                              case 0x9E15: {
                                realTag = ConfigTag.TAG_DEVICE_ID;
                                String text = "";
                                // Each byte is cast to char, stopping at the length or the first
                                // zero byte; 0x41 gives 'A', while a byte above 0x7F sign-extends
                                // to a char from 0xFF80 upwards.
                                for (int i = 0; i < length && tlv[cur + 3 + i] != 0; i++) {
                                  text += (char) tlv[cur + 3 + i];
                                }
                                realValue = text;
                                break;
                              }
                              case 0x9E16: {
                                realTag = ConfigTag.TAG_SOFTWARE_VEERSION;
                                String text = "";
                                for (int i = 0; i < length && tlv[cur + 3 + i] != 0; i++) {
                                  text += (char) tlv[cur + 3 + i];
                                }
                                realValue = text;
                                break;
                              }
                              case 0x9E17: {
                                realTag = ConfigTag.TAG_HARDWARE_VERSION;
                                String text = "";
                                for (int i = 0; i < length && tlv[cur + 3 + i] != 0; i++) {
                                  text += (char) tlv[cur + 3 + i];
                                }
                                realValue = text;
                                break;
                              }
                              case 0x9E24:
                                realTag = ConfigTag.TAG_LIGHT_ENABLE;
                                realValue = (tlv[cur + 3] == 0x01 ? true : false);
                                break;
                              case 0x9E25:
                                realTag = ConfigTag.TAG_PRESS_VIBRATE;
                                realValue = (tlv[cur + 3] == 0x01 ? true : false);
                                break;
                              case 0x9E29:
                                realTag = ConfigTag.TAG_ACNS_FLITER;
                                // Two value bytes combined big-endian into an Integer; 01 F4 gives
                                // 500.
                                realValue = ((tlv[cur + 3] & 0xff) << 8) + (tlv[cur + 4] & 0xff);
                                break;
                              case 0x9E30:
                                realTag = ConfigTag.TAG_BT_BROADCAST_HZ;
                                realValue = ((tlv[cur + 3] & 0xff) << 8) + (tlv[cur + 4] & 0xff);
                                break;
                              case 0x9E31:
                                realTag = ConfigTag.TAG_HEARTRATE_AUTO_WORK;
                                realValue = (tlv[cur + 3] == 0x01 ? true : false);
                                break;
                              case 0x9E32:
                                realTag = ConfigTag.TAG_IBEACON_UUID;
                                // Always copies 16 bytes, whatever the length byte says.
                                realValue = Arrays.copyOfRange(tlv, cur + 3, cur + 3 + 16);
                                break;
                              case 0x9E33:
                                realTag = ConfigTag.TAG_IBEACON_MAJOR;
                                realValue = ((tlv[cur + 3] & 0xff) << 8) + (tlv[cur + 4] & 0xff);
                                break;
                              case 0x9E34:
                                realTag = ConfigTag.TAG_IBEACON_MINOR;
                                realValue = ((tlv[cur + 3] & 0xff) << 8) + (tlv[cur + 4] & 0xff);
                                break;
                              case 0x9E35:
                                realTag = ConfigTag.TAG_BT_POWER;
                                realValue = tlv[cur + 3];
                                break;
                              case 0x9E36:
                                realTag = ConfigTag.TAG_DEBUG_RECHARGE;
                                // Four value bytes combined big-endian into an int.
                                realValue = ((tlv[cur + 3] & 0xff) << 24)
                                    + ((tlv[cur + 4] & 0xff) << 16) + ((tlv[cur + 5] & 0xff) << 8)
                                    + (tlv[cur + 6] & 0xff);
                                break;
                              case 0x9E50:
                                realTag = ConfigTag.TAG_MATH_EXPIRE;
                                realValue = null;
                                break;
                              default:
                                // Unknown tags keep their raw value bytes under their own code;
                                // the same commonTags map is stored under TAG_COMMON, so it ends
                                // up holding every unknown entry of the frame.
                                commonTags.put(tag, Arrays.copyOfRange(tlv, cur + 3, cur + 3 + length));
                                realTag = ConfigTag.TAG_COMMON;
                                realValue = commonTags;
                                break;
                            }
                            // HashMap.put replaces, so a known tag seen twice keeps its later
                            // value.
                            configMap.put(realTag, realValue);
                            cur += (3 + length);
                          }
                          isBusy = false;
                          sendNext(false);
                          if (listener != null)
                            listener.receiveDeviceConfigInfo(configMap);
                          break;
                      }
                      break;
                    case 0x08:
                      // Sport data frames are checked against the CRC before byte 9 is read; on
                      // failure assembly is reset and, only when a listener is set, the channel is
                      // released and byte 9 reported through onCrcError.
                      if(checkCrc(frameBuffer)){
                        switch (frameBuffer[9]) {
                          case 0x00: // 无运动记录
                            isBusy = false;
                            sendNext(false);
                            if(listener != null){
                              listener.receiveSpDataDoneCall();
                            }
                            break;
                          case 0x01: // 反馈运动历史数据
                            byte[] fb = frameBuffer;
                            if(checkCrc(fb)){
                              // Bytes 11 to 13 hold the year minus 2000, the month and the day,
                              // formatted as a zero-padded year-month-day string.
                              String date = String.format("%1$04d-%2$02d-%3$02d",
                                      (fb[11] & 0xFF) + 2000, fb[12] & 0xFF,
                                      fb[13] & 0xFF);
                              // Steps are bytes 25 to 28 big-endian times 100, so 00 00 00 2A
                              // gives 4200; distance and calorie are bytes 29 to 32 and 33 to 36,
                              // unscaled.
                              long step = 100
                                  * (((fb[25] & 0xFF) << 24) + ((fb[26] & 0xFF) << 16)
                                      + ((fb[27] & 0xFF) << 8) + (fb[28] & 0xFF));
                              long distance = (fb[29] & 0xFF) << 24
                                  | (fb[30] & 0xFF) << 16
                                  | (fb[31] & 0xFF) << 8
                                  | (fb[32] & 0xFF);
                              long calorie = ((fb[33] & 0xFF) << 24) + ((fb[34] & 0xFF) << 16)
                                  + ((fb[35] & 0xFF) << 8) + (fb[36] & 0xFF);
                              if(listener != null){
                                Calendar curCal = Calendar.getInstance();
                                // dataCal.set changes only the date fields and keeps the current
                                // time of day, so diff compares the same times of day on the two
                                // dates.
                                Calendar dataCal = Calendar.getInstance();
                                // Calendar months are zero-based
                                dataCal.set((fb[11] & 0xFF) + 2000, (fb[12] & 0xFF) - 1,
                                    (fb[13] & 0xFF));
                                long diff = curCal.getTimeInMillis() - dataCal.getTimeInMillis();
                                // Only records dated at most 30 days before now are reported; a
                                // date later than now gives a negative diff and is reported too.
                                if (diff <= 30L * 24 * 60 * 60 * 1000) {
                                  listener.receiveHisSpDataCall(date, step, calorie, distance);
                                }
                              }
                            }
                            
                            // A heartbeat follows every history frame, reported or not, and isBusy
                            // stays set.
                            sendHeartbeat();
                            break;
                          case 0x03: // 反馈运动实时数据
                            byte[] fc = frameBuffer;
                            if(checkCrc(fc)){
                              // Real-time data uses the same step, distance and calorie layout as
                              // history plus a status byte at 22; the channel is not released
                              // here.
                              int status = (fc[22] & 0xFF);
                              long stepCur = 100 * (((fc[25] & 0xFF) << 24) + ((fc[26] & 0xFF) << 16)
                                  + ((fc[27] & 0xFF) << 8) + (fc[28] & 0xFF));
                              long distanceCur = (fc[29] & 0xFF) << 24 | (fc[30] & 0xFF) << 16
                                  | (fc[31] & 0xFF) << 8 | (fc[32] & 0xFF);
                              long calorieCur = ((fc[33] & 0xFF) << 24) + ((fc[34] & 0xFF) << 16)
                                  + ((fc[35] & 0xFF) << 8) + (fc[36] & 0xFF);

                              if(listener != null){
                                listener.receiveCurSpDataCall(stepCur, calorieCur, distanceCur, status);
                              }
                            }
                            break;
                          case 0x04:
                            // Sleep data arrives in three parts numbered by byte 10; each part's
                            // 120 bytes from byte 11 go to offset 120 times the part number minus
                            // one, and parts 1 and 2 request the next part with a control packet
                            // that bypasses the busy flag.
                            if (frameBuffer[10] == 0x01) {
                              System.arraycopy(frameBuffer, 11, sleepData, 120 * 0, 120);
                              sendCommand(BleCommand.buildControlPacket((byte) 0x4, (byte) 0x02),
                                  true, true);
                            } else if (frameBuffer[10] == 0x02) {
                              System.arraycopy(frameBuffer, 11, sleepData, 120 * 1, 120);
                              sendCommand(BleCommand.buildControlPacket((byte) 0x4, (byte) 0x03),
                                  true, true);
                            } else if (frameBuffer[10] == 0x03) {
                              System.arraycopy(frameBuffer, 11, sleepData, 120 * 2, 120);
                              isBusy = false;
                              sendNext(false);
                              if(listener != null){
                                // Only part 3 releases the channel and delivers; the array passed
                                // is the sleepData field itself, which the next transfer
                                // overwrites.
                                listener.receiveSleepDataCall(null, sleepData);
                              }
                            }
                            break;
                          case 0x06:
                            handleStatus(frameBuffer);
                            break;
                          default:
                        }
                      } else {
                        if(listener != null){
                          isBusy = false;
                          sendNext(false);
                          listener.onCrcError(frameBuffer[9]);
                        }
                        notifyOffset = 0;
                        frameStarted = false;
                      }
                      break;
                    default:
                  }
                }
              } else {
                notifyOffset = 0;
                frameStarted = false;
              }
            } catch (Exception e) {
              // Any exception, such as an index past the end of a short frame, drops the partial
              // frame so the next chunk starts a new one.
              notifyOffset = 0;
              frameStarted = false;
              e.printStackTrace();
            }
          }
        }
      } else if (t.getUuid().equals(ffe2CharacteristicUuid)) {
        if (respBuffer != null) {
          synchronized (respBuffer) {
            try {
              // A chunk that would overflow the 1024-byte buffer resets the offset and is dropped.
              if (respOffset + nv <= respBuffer.length) {
                System.arraycopy(rv, 0, respBuffer, respOffset, nv);
                respOffset += nv;
                // A reply starts with 0xF1 or 0xF5; its size is byte 2 plus three header bytes and
                // two trailer bytes, so a length byte of 4 gives a 9-byte reply. Any other first
                // byte never starts a reply, and chunks pile up until the overflow reset.
                if (!respWaitAtStart) {
                  byte c = respBuffer[0];
                  if(respOffset >= 3 && (c == (byte)0xF1 || c == (byte)0xF5)){
                    respLength = (respBuffer[2] & 0xFF) + 3 + 2;
                    respWaitAtStart = true;
                  }
                }
                if (respWaitAtStart && respOffset >= respLength) {
                  respOffset = 0;
                  respWaitAtStart = false;
                  System.arraycopy(respBuffer, 0, respCopy, 0, respLength);
                  byte[] cfb = new byte[respLength];
                  System.arraycopy(respBuffer, 0, cfb, 0, respLength);
                  // The first byte plus the second-to-last byte selects the case: 0xF1 with 0xF2,
                  // the trailer sendFrame writes, sums to 0x1E3. The bytes between the header and
                  // the trailer become cardResponse, and the latch wakes transceive.
                  switch((cfb[0] & 0xFF) + (cfb[cfb.length-2] & 0xFF)){
                    case 0x1e3:
                      cardResponse = Arrays.copyOfRange(cfb, 3, cfb.length - 2);
                      if(responseLatch != null){
                        responseLatch.countDown();
                      }
                      break;
                    // A 0xF5 start with 0xF6 before the last byte sums to 0x1EB and has the same
                    // effect.
                    case 0x1eb:
                      cardResponse = Arrays.copyOfRange(cfb, 3, cfb.length - 2);
                      if(responseLatch != null){
                        responseLatch.countDown();
                      }
                    default:
                      break;
                  }
                }
              } else {
                respOffset = 0;
              }
            } catch (Exception e) {
              respOffset = 0;
              e.printStackTrace();
            }
            
          }
          return;
        }
      }
  }
  
  /**
   * Succeeds only on a two-byte reply A0 01; a null from a busy channel, a missing writer or a
   * timeout counts as failure.
   */
  public final boolean powerOn(){
    byte[] rv = transceive(BleCommand.buildSwitchPacket(true));
    if((rv != null && rv.length == 2)
        && ((rv[0] & 0xFF) == 0xA0)
        && ((rv[1] & 0xFF) == 0x01)){
      return true;
    }
    return false;
  }
  
  /**
   * Same as powerOn, expecting A0 00.
   */
  public final boolean powerOff(){
    byte[] rv = transceive(BleCommand.buildSwitchPacket(false));
    if((rv != null && rv.length == 2)
        && ((rv[0] & 0xFF) == 0xA0)
        && ((rv[1] & 0xFF) == 0x00)){
      return true;
    }
    return false;
  }
  
  /**
   * bypassBusy is false, so this waits in the queue when a command is outstanding.
   */
  public final void requestSportData(){
    sendCommand(BleCommand.buildControlPacket((byte) 0x4, (byte) 0x1), false, true);
  }

  public final void setListener(BleCallback listener) {
    this.listener = listener;
  }

  /**
   * Wraps the payload as F1 1F, one length byte, the payload, then F2 2F, and returns the reply
   * payload from transceive. A 4-byte input makes a 9-byte frame; the length byte keeps only the
   * low eight bits of input.length.
   */
  public final byte[] sendFrame(byte[] input) {
    byte[] frame = new byte[input.length + 5];
    frame[0] = ( byte ) 0xF1;
    frame[1] = 0x1F;
    frame[2] = ( byte ) input.length;
    frame[frame.length - 2] = ( byte ) 0xF2;
    frame[frame.length - 1] = 0x2F;
    System.arraycopy(input, 0, frame, 3, input.length);
    return transceive(frame);
  }

}
