/*
 * Sends a plain-text SMS to the given number through the wireless messaging API and reports the
 * outcome as a boolean.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSender {
    public static boolean sendSms(String message, String target) {
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open("sms://" + target);
            TextMessage textMessage = (TextMessage) connection.newMessage("text");
            textMessage.setPayloadText(message);
            connection.send(textMessage);
            // This flag is set only once send returns without throwing, so a failed send leaves it
            // unchanged.
            GameCanvas.pendingSave = true;
            return true;
        } catch (Exception e) {
            // Any failure, including opening the connection, gives false instead of propagating;
            // the finally block still closes an opened connection.
            return false;
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
