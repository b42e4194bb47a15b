public final class KeyMapper {

    /**
     * Turns the phone's key code into the code the handlers switch on: 2, 8, 4, 6 and 5 for up,
     * down, left, right and select, 10 and 3 for the left and right soft keys, 11 to 19 for the
     * digit keys 1 to 9, 20 for * and 21 for #. Any other key gives -1.
     */
    public static int mapKey(int keyCode) {
        switch (keyCode) {
        case -1:
            return 2;
        case -2:
            return 8;
        case -3:
            return 4;
        case -4:
            return 6;
        case -5:
            return 5;
        case -6:
            return 10;
        case -7:
            return 3;
        case '*':
            return 20;
        case '#':
            return 21;
        }
        if (keyCode >= '1' && keyCode <= '9') {
            return keyCode - '0' + 10;
        }
        return -1;
    }
}
