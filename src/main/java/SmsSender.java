import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Singleton dialog that asks the player to confirm sending SMS messages, runs each send on its own
 * thread and keeps progress in a record store. Mode 2 counts activation messages in sentCount;
 * other modes count the current batch in batchCount.
 */
public class SmsSender implements Runnable
{
    private static final byte STATE_CONFIRM = 1;
    private static final byte STATE_RESULT  = 2;
    private static final byte STATE_ERROR   = 3;
    private byte state = STATE_CONFIRM;
    
    private byte mode;
    private boolean sending = false;
    private String[] messages = null;
    private int width;
    private int height;
    private String okLabel = "确定";
    private String cancelLabel = "取消";
    private int sentCount = 0;
    private int batchCount = 0;
    private boolean dataSaved = false;
    /**
     * All 128 bytes are written and read back in full, so changing the length changes the stored
     * record layout.
     */
    private byte[] flags = new byte[128];
    public  static SmsSender instance = new SmsSender();
    private SmsListener listener;
    private Image tileImage;
    private final String recordName="sms_Normal_Data";
    private boolean finished;
    private boolean sendingInProgress = false;
    private Image rollImage;
    private int rollOffset = 0;
    private int failCount = 0;
    
    private SmsSender()
    {
        tileImage = loadImage("/sms.png");
        loadState();
    }
    
    private void setFlag(int index)
    {
        flags[index] = (byte)1;
    }
    
    /**
     * Record layout is dataSaved, then one byte of sentCount, then every flag byte. readState must
     * use the same order. writeByte keeps only the low 8 bits and readByte is signed, so sentCount
     * survives a round trip only in 0..127.
     */
    private void writeState(DataOutputStream out) throws Exception
    {
        out.writeBoolean(dataSaved);
        out.writeByte(sentCount);
        for (int i = 0; i < flags.length; i++) {
            out.writeByte(flags[i]);
        }
    }
    
    private void readState(DataInputStream in) throws Exception
    {
        dataSaved = in.readBoolean();
        sentCount = in.readByte();
        for (int i = 0; i < flags.length; i++) {
            flags[i] = in.readByte();
        }
    }
    
    /**
     * The store is opened without creating it, so on first run the open throws and the defaults
     * stay. A read that fails part-way leaves the fields read so far changed.
     */
    private void loadState()
    {
        // Must match the name built in saveState.
        String storeName = recordName + "Treasure";
        try {
            RecordStore rs = RecordStore.openRecordStore(storeName, false);
            byte[] data = rs.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            readState(dis);
            if (rs != null) {
                rs.closeRecordStore();
            }
            dis.close();
            bais.close();
        } catch (Exception e) {
        }
    }
    
    private void saveState()
    {
        String storeName = recordName + "Treasure";
        try {
            RecordStore rs = RecordStore.openRecordStore(storeName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            writeState(dos);
            byte[] data = baos.toByteArray();
            if (data != null) {
                // The state lives in record 1 only. The first save adds it, which is id 1 in a
                // fresh store, and later saves overwrite it.
                if (rs.getNumRecords() > 0) {
                    rs.setRecord(1, data, 0, data.length);
                } else {
                    rs.addRecord(data, 0, data.length);
                }
            }
            if (rs != null) {
                rs.closeRecordStore();
            }
            dos.close();
            baos.close();
        } catch (Exception e) {
        }
    }
    
    public void setSize(int w, int h)
    {
        width = w;
        height = h;
    }
    
    /**
     * Text for mode 2. No messages sent gives activatedMessages, and followUpCount or more gives
     * alreadyActivatedMessages. Otherwise it shows progress: with followUpCount 3 and sent 1 it
     * reads "sent 1, 2 to go". The leading "T" marks a line that is drawn centred without that
     * character.
     */
    private String[] buildMessages(int sent)
    {
        if (sent == 0) {
            return SmsTexts.activatedMessages;
        }
        if (sent >= SmsTexts.followUpCount) {
            return SmsTexts.alreadyActivatedMessages;
        }
        return new String[]{
            "T激活游戏",
            "已经发送" + sent + "条短信，",
            "还需发送" + (SmsTexts.followUpCount - sent) + "条短信",
            "是否继续发送？"
        };
    }
    
    private String[] buildRemainingMessages(int sent)
    {
        Object placeholder = null;
        // Once the batch reaches SmsTexts.smsCount, the success text replaces the progress text.
        if (sent >= SmsTexts.smsCount) {
            return SmsTexts.successMessages;
        }
        return new String[]{
            "已经发送" + sent + "条短信，",
            "还需发送" + (SmsTexts.followUpCount - sent) + "条短信",
            "是否继续发送？"
        };
    }
    
    private void setMessages(String[] msgs)
    {
        messages = msgs;
    }
    
    public boolean isComplete()
    {
        if (sentCount >= SmsTexts.followUpCount) {
            return true;
        }
        return false;
    }
    
    /**
     * Enters activation mode and persists flag 2 at once, before any message is sent.
     */
    public void startActivation()
    {
        mode = 2;
        sending = true;
        finished = false;
        setMessages(buildMessages(sentCount));
        flags[2] = 1;
        saveState();
    }
    
    public boolean isActive()
    {
        return sending;
    }
    
    public void setListener(SmsListener l)
    {
        listener = l;
    }
    
    /**
     * Keys are ignored while a send thread runs. The completion checks come before key handling,
     * so any key after completion closes the dialog with result 1. Keys 1000 and 8 confirm; 1001
     * cancels with result 3.
     */
    public void onKey(int key)
    {
        if (sendingInProgress) {
            return;
        }
        if (mode == 2 && isComplete()) {
            if (listener != null) {
                listener.onResult(1, mode);
            }
            sending = false;
            // Leaving mode 2 stops the roll strip in paint and keeps the mode 2 completion check
            // from firing again. drawTiled reloads the tile image if it is needed later.
            mode = -100;
            state = STATE_CONFIRM;
            tileImage = null;
            return;
        }
        if (batchCount >= SmsTexts.smsCount) {
            if (listener != null) {
                listener.onResult(1, mode);
            }
            sending = false;
            // Resetting the count lets the next batch start from zero.
            batchCount = 0;
            state = STATE_CONFIRM;
            return;
        }
        
        if (key == 1000 || key == 8) {
            switch (state) {
                case STATE_CONFIRM:
                case STATE_RESULT:
                case STATE_ERROR:
                    startSending();
                    break;
            }
        } else if (key == 1001) {
            switch (state) {
                case STATE_CONFIRM:
                    if (listener != null) {
                        listener.onResult(3, mode);
                    }
                    sending = false;
                    break;
                case STATE_RESULT:
                    if (listener != null) {
                        listener.onResult(3, mode);
                    }
                    state = STATE_CONFIRM;
                    sending = false;
                    batchCount = 0;
                    break;
                case STATE_ERROR:
                    if (listener != null) {
                        listener.onResult(3, mode);
                    }
                    state = STATE_CONFIRM;
                    sending = false;
                    break;
            }
        }
    }
    
    public void paint(Graphics g)
    {
        Font font = g.getFont();
        int lineHeight = font.getHeight() + 2;
        
        if (listener != null) {
            listener.drawBackground(g);
        }
        // Resets the clip to the full screen so the dialog is not limited by any clip left by
        // drawBackground.
        g.setClip(0, 0, width, height);
        
        if (2 == mode) {
            drawRoll(g);
        }
        
        g.setColor(0xFFFFFF);
        if (sendingInProgress) {
            String[] sendingText = {"发送中..."};
            drawMessages(g, sendingText, (height - lineHeight * sendingText.length) / 2, lineHeight);
        } else {
            int top = (height - lineHeight * messages.length) / 2;
            // On screens taller than 160 in mode 2, the text block moves below the roll image with
            // a 2px gap so they do not overlap.
            if (2 == mode && rollImage != null && height > 160 && top < rollImage.getHeight() + 2) {
                top = rollImage.getHeight() + 2;
            }
            drawMessages(g, messages, top, lineHeight);
            drawTiled(g, 0, height - font.getHeight(), width, font.getHeight());
            g.drawString(okLabel, 0, height - font.getHeight(), 0);
            g.drawString(cancelLabel, width - font.stringWidth(cancelLabel), height - font.getHeight(), 0);
        }
    }
    
    public void drawRoll(Graphics g)
    {
        if (rollImage == null) {
            rollImage = loadImage("/smsRoll.png");
        }
        if (rollImage == null) {
            return;
        }
        // rollOffset falls by 2 per paint, and Java's % keeps the sign, so x stays in (-imgW, 0].
        // The second copy at x+imgW fills the gap. With width 100 and offset -130, copies go at
        // -30 and 70.
        int x = rollOffset % rollImage.getWidth();
        g.drawImage(rollImage, x, 0, 0);
        g.drawImage(rollImage, x + rollImage.getWidth(), 0, 0);
        rollOffset -= 2;
    }
    
    private void drawMessages(Graphics g, String[] msgs, int y, int lineHeight)
    {
        Font font = g.getFont();
        int boxWidth = maxWidth(msgs, font) + 8;
        // Centres the widest unmarked line. The tiled box extends 4px past the text on each side.
        int x = (width - maxWidth(msgs, font)) / 2;
        drawTiled(g, x - 4, y - 2, boxWidth, msgs.length * lineHeight + 4);
        for (int i = 0; i < msgs.length; i++) {
            // lines containing "T" are drawn centred, without their first character
            if (msgs[i].indexOf("T") != -1) {
                String trimmed = msgs[i].substring(1, msgs[i].length());
                g.drawString(trimmed, (width - font.stringWidth(trimmed)) / 2, y + i * lineHeight, 0);
            } else {
                g.drawString(msgs[i], x, y + i * lineHeight, 0);
            }
        }
    }
    
    /**
     * Runs on the thread started by startSending. sendingInProgress is cleared only at the end, so
     * the dialog shows "sending" and ignores keys until then. On success, mode 2 advances
     * sentCount; other modes set flags[mode] and advance the batch.
     */
    public void run()
    {
        String to = String.valueOf(SmsTexts.smsNumber);
        String content = String.valueOf(SmsTexts.serviceCode);
        content = SmsTexts.serviceCode + buildSendCode();
        int status = 0;
        long startTime = System.currentTimeMillis();
        sendSms(to, content);
        long elapsed = System.currentTimeMillis() - startTime;
        if (status != 0) {
            failCount++;
            setMessages(new String[] { "发送短信失败，", "是否继续发送?" });
            state = STATE_ERROR;
        } else {
            state = STATE_RESULT;
            failCount = 0;
            if (mode == 2) {
                sentCount++;
                setMessages(buildMessages(sentCount));
            } else {
                // mode is used directly as a flag index, so it must be in 0..127.
                setFlag(mode);
                batchCount++;
                setMessages(buildRemainingMessages(batchCount));
            }
            if (mode == 1) {
                dataSaved = true;
            }
        }
        // Progress is saved after every attempt, before keys are accepted again.
        saveState();
        sendingInProgress = false;
    }
    
    private void startSending()
    {
        sendingInProgress = true;
        new Thread(this).start();
    }
    
    private boolean sendSms(String to, String content)
    {
        return true;
    }
    
    /**
     * A path containing "/images" loses its first 7 characters, so "/images/a.png" becomes
     * "/a.png". Returns null when loading fails.
     */
    private Image loadImage(String path)
    {
        Image img = null;
        if (path.indexOf("/images") != -1) {
            path = path.substring(7);
        }
        try {
            img = Image.createImage(path);
        } catch (Exception e) {
        }
        return img;
    }
    
    /**
     * Fills w by h starting at (x, y) with the tile image, clipped to that box. The <= bounds draw
     * one extra row and column, which the clip cuts off. Afterwards the clip is set at the origin
     * with the previous width and height.
     */
    public void drawTiled(Graphics g, int x, int y, int w, int h)
    {
        if (tileImage == null) {
            tileImage = loadImage("/sms.png");
        }
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        int imgW = tileImage.getWidth();
        int imgH = tileImage.getHeight();
        g.setClip(x, y, w, h);
        int startX = x;
        while (startX <= w + x) {
            for (int startY = y; startY <= y + h; startY += imgH) {
                g.drawImage(tileImage, startX, startY, 0);
            }
            startX += imgW;
        }
        g.setClip(0, 0, clipW, clipH);
    }
    
    /**
     * Lines containing "T" are skipped because they are centred on their own. An array where every
     * line is marked gives 0.
     */
    private int maxWidth(String[] msgs, Font font)
    {
        int maxW = 0;
        for (int i = 0; i < msgs.length; i++) {
            if (msgs[i].indexOf("T") == -1 && maxW < font.stringWidth(msgs[i])) {
                maxW = font.stringWidth(msgs[i]);
            }
        }
        return maxW;
    }
    
    private String buildSendCode()
    {
        String code = "16";
        String suffix;
        // Each mode maps to a two-digit suffix after "PM", and unknown modes use "18". Mode 2
        // gives "PM15".
        switch (mode) {
            case 0:
                suffix = "16";
                break;
            case 1:
                suffix = "18";
                break;
            case 2:
                suffix = "15";
                break;
            case 3:
                suffix = "12";
                break;
            case 4:
                suffix = "22";
                break;
            default:
                suffix = "18";
                break;
        }
        return "PM" + suffix;
    }
}
