/*
 * Tests the offer shown for a closed stage, which sends an SMS to unlock it. openOffer reaches the
 * offer from the main menu, and each test presses LEFT_SOFT to send and then shortens
 * saveCountdown so the wait ends quickly. The first test runs without any sms: connection and only
 * pays when the test sets pendingSave itself. The second test registers a proxy sms: connector
 * that records each call, so it can check that the connection is closed after both a failed and a
 * successful send.
 */
import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

public class PurchaseTest extends GameTest {

    void openOffer() throws Exception {
        startMode(1);
        waitForState(6);
        // From the level list, one step right picks the closed stage, and SELECT opens its offer
        // in state 53.
        press(RIGHT, SELECT);
        waitForState(53);
    }

    @Test
    public void closedStageOffersSmsThatStaysUnpaidHere() throws Exception {
        toMainMenu(false);
        // the offer opens on its first page, whatever help was left at
        press(DOWN, DOWN, DOWN, DOWN, SELECT);
        waitForState(4);
        press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, RIGHT_SOFT);
        waitForState(-4);
        waitForMenu();
        openOffer();
        assertEquals(0, canvas.page);
        assertEquals(0, canvas.turnStep);
        press(LEFT_SOFT);
        waitFor(() -> canvas.saving);
        // Lowering the countdown to 3 ends the wait early. With nothing paid the offer stays open
        // and the stage stays locked.
        canvas.saveCountdown = 3;
        waitFor(() -> !canvas.saving);
        assertEquals(53, GameCanvas.curState);
        assertEquals(0, canvas.levelLocked[1]);
        press(RIGHT, LEFT_SOFT);
        waitForState(-4);
        // only the test's own answer pays
        waitForMenu();
        openOffer();
        press(LEFT_SOFT);
        waitFor(() -> canvas.saving);
        // Setting pendingSave before the countdown ends marks the payment as made. The stage then
        // unlocks and the new progress is written to records 5 and 4.
        GameCanvas.pendingSave = true;
        canvas.saveCountdown = 3;
        waitForState(6);
        assertEquals(2, canvas.levelLocked[1]);
        assertEquals(2, engine.stage);
        assertEquals(1, canvas.progress);
        assertEquals(1, record(5).readInt());
        // Record 4 is read as 30 bytes of level entries.
        byte[] levels = new byte[30];
        record(4).readFully(levels);
        assertEquals(2, levels[2]);
    }

    @Test
    public void smsConnectionIsClosedWhetherTheSendFailsOrGoesThrough() throws Exception {
        // the test's own sms: connection, with no signal for its first send
        List<String> calls = new ArrayList<>();
        // Arrays let the lambda change the signal flag and refer to its own handler, which it
        // needs in order to build nested proxies.
        boolean[] signal = { false };
        InvocationHandler[] handler = new InvocationHandler[1];
        handler[0] = (proxy, method, args) -> {
            calls.add(method.getName());
            if (method.getName().equals("send") && !signal[0]) {
                throw new IOException("no signal");
            }
            // open and newMessage both return one proxy that is both the connection and the text
            // message. Every other call returns null, and send throws while there is no signal.
            return method.getName().equals("open") || method.getName().equals("newMessage")
                    ? Proxy.newProxyInstance(getClass().getClassLoader(),
                            new Class[] { MessageConnection.class, TextMessage.class }, handler[0])
                    : null;
        };
        Object sms = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ConnectorDelegate.class }, handler[0]);
        // The proxy serves the sms scheme until the finally block unregisters it, so later tests
        // do not pick it up.
        ImplFactory.registerGCF("sms", sms);
        try {
            toMainMenu(false);
            openOffer();
            press(LEFT_SOFT);
            // Even a send that throws must end with close.
            assertEquals("close", calls.get(calls.size() - 1));
            canvas.saveCountdown = 3;
            waitFor(() -> !canvas.saving);
            assertEquals(0, canvas.levelLocked[1]);
            calls.clear();
            signal[0] = true;
            press(LEFT_SOFT);
            // The complete call order for a send that goes through.
            assertEquals(Arrays.asList("open", "newMessage", "setPayloadText", "send", "close"), calls);
            canvas.saveCountdown = 3;
            waitForState(6);
            assertEquals(2, canvas.levelLocked[1]);
        } finally {
            ImplFactory.unregistedGCF("sms", sms);
        }
    }
}
