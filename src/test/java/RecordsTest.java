/*
 * Seeds saved games, then opens the records of three difficulties in turn and checks each list,
 * best score first, four rows shown, moving one row after scrolling.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 10: the records of a difficulty, best first, four at a time with scrolling. */
public class RecordsTest extends GameDriver {

    @Test
    public void recordsBestFirst() throws Exception {
        // Each entry is a difficulty digit, one more digit, then score and name: "0120,ANA" is ANA
        // with 20 points, "1090,CI" is the only difficulty 1 entry, and none has difficulty 2.
        toMainMenu("0120,ANA", "00450,BO", "1090,CI", "002000,DU", "0099,EVA", "0015,FE");
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(RIGHT_SOFT, 24);
        press(RIGHT_SOFT, 13);
        eventually(() -> assertEquals("NOMBRE PUNTOS\nDU 2000\nBO 450\nEVA 99\nANA 20\nVOLVER\n", screenText()));
        press(DOWN);
        press(DOWN);
        eventually(() -> assertEquals("NOMBRE PUNTOS\nBO 450\nEVA 99\nANA 20\nFE 15\nVOLVER\n", screenText()));

        press(LEFT_SOFT, 24);
        press(DOWN);
        press(RIGHT_SOFT, 13);
        eventually(() -> assertEquals("NOMBRE PUNTOS\nCI 90\nVOLVER\n", screenText()));
        press(LEFT_SOFT, 24);
        press(DOWN);
        press(RIGHT_SOFT, 13);
        eventually(() -> assertEquals("AÚN NO HAY\nRÉCORDS\nVOLVER\n", screenText()));
    }
}
