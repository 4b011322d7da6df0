import javax.microedition.lcdui.Graphics;

/**
 * Receives the SMS dialog's results and draws what lies behind it.
 */
public interface SmsListener
{
    void onResult(int result, byte mode);

    void drawBackground(Graphics g);
}
