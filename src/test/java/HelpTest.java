/*
 * Checks that the help and about screens page through the canvas's TextBox and return to the main
 * menu, and tests TextBox line breaking, wrapping and paging directly with the emulator's fonts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class HelpTest extends GameTest {

    @Test
    public void helpAndAboutTurnPagesAndGoBack() throws Exception {
        toMainMenu(false);
        // Help is the fifth main menu item and about the sixth, reached by one more DOWN below.
        press(DOWN, DOWN, DOWN, DOWN, SELECT);
        waitForState(4);
        int helpPages = canvas.textBox.getPageCount();
        assertTrue(helpPages > 1);
        press(DOWN, DOWN, DOWN, DOWN);
        assertEquals(0, canvas.page);
        press(DOWN);
        assertEquals(1, canvas.page);
        press(UP, UP, UP, UP, UP);
        assertEquals(0, canvas.page);
        press(RIGHT_SOFT);
        waitForState(-4);
        waitForMenu();
        press(DOWN, DOWN, DOWN, DOWN, DOWN, SELECT);
        waitForState(3);
        assertTrue(canvas.textBox.getPageCount() < helpPages);
        press(RIGHT_SOFT);
        waitForState(-4);
    }

    @Test
    public void textBoxBreaksWrapsAndPages() {
        Font font = Font.getFont(64, 0, 8);
        TextBox box = new TextBox();
        // The box is three characters wide and two lines high. "一/n/n/n二" breaks into the lines 一,
        // empty, empty and 二, four lines on two pages. Seven characters wrap to 3, 3 and 1, which
        // makes two pages, while six fill exactly one.
        box.setSize(font.stringWidth("一二三"), font.getHeight() * 2);
        box.setText("一/n/n/n二");
        assertEquals(2, box.getPageCount());
        box.setText("一二三四五六七");
        assertEquals(2, box.getPageCount());
        box.setText("一二三四五六");
        assertEquals(1, box.getPageCount());
        // lines are broken with the font set after the text
        box.setFont(Font.getFont(64, 0, 16));
        // The box keeps the smaller font's height and width, so the larger font fits fewer
        // characters on each line and fewer lines on each page.
        assertTrue(box.getPageCount() > 1);
    }
}
