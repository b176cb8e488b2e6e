/*
 * Checks SudokuCore on its own, with boards built by setCell or by deserialize of solvedBoard
 * strings. In those strings each cell is two characters: a digit, 0 when empty, then a flag, L for
 * a given and N for a free cell. Coordinates are column then row, so cell(3, 0) is cell 3.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules that the game's jobs rest on.
 */
public class SudokuCoreTest {
    private final SudokuCore core = new SudokuCore();

    /** A solved grid, in the save format: every cell a given but those in blanks, which are empty. */
    static String solvedBoard(int... blanks) {
        StringBuilder s = new StringBuilder();
        // Cell i sits at row i / 9 and column i % 9; each row shifts the one above by 3 and each
        // band by 1, so row 0 reads 1 to 9 and row 1 starts at 4.
        for (int i = 0; i < 81; i++) s.append((i % 9 + 3 * (i / 9 % 3) + i / 27) % 9 + 1).append('L');
        // Cell i takes characters 2i and 2i+1, so blanks 0, 1, 2 turn the first six characters
        // into 0N0N0N.
        for (int i : blanks) s.replace(2 * i, 2 * i + 2, "0N");
        return s.toString();
    }

    static int givens(String board) {
        return board.length() - board.replace("L", "").length();
    }

    @Test
    public void isValidChoiceChecksRowColumnAndBoxButNotTheCellItself() {
        // With 5 in the centre, (0, 4) shares its row, (4, 0) its column and (3, 5) its box; 0
        // clashes with nothing.
        core.setCell(4, 4, 5);
        assertFalse(core.isValidChoice(0, 4, 5));
        assertFalse(core.isValidChoice(4, 0, 5));
        assertFalse(core.isValidChoice(3, 5, 5));
        assertTrue(core.isValidChoice(4, 4, 5));
        assertTrue(core.isValidChoice(0, 0, 5));
        assertTrue(core.isValidChoice(0, 4, 0));
    }

    @Test
    public void setCellRefusesGivensAndMarksClashes() {
        assertTrue(core.deserialize(solvedBoard(0, 1, 2)));
        // Cell 3 is a given 4, so the write is refused and the value kept; only cells 0 to 2 are
        // free.
        assertFalse(core.setCell(3, 0, 9));
        assertEquals(4, core.cell(3, 0).currentValue);

        assertTrue(core.setCell(0, 0, 1));
        assertFalse(core.cell(0, 0).error);
        core.setCell(2, 0, 3);
        // A second 1 in row 0 flags both cells, and the board stays unsolved until 2 clears the
        // clash.
        assertTrue(core.setCell(1, 0, 1));
        assertTrue(core.cell(0, 0).error);
        assertTrue(core.cell(1, 0).error);
        assertFalse(core.isSolved());
        core.setCell(1, 0, 2);
        assertFalse(core.cell(0, 0).error);
        assertTrue(core.isSolved());
    }

    @Test
    public void getChoiceGivesTheOnlyCandidateOrZero() {
        assertEquals(0, core.getChoice(0, 0));
        core.deserialize(solvedBoard(0, 1));
        assertEquals(1, core.getChoice(0, 0));
        core.setCell(1, 0, 1);
        assertEquals(0, core.getChoice(0, 0));
    }

    @Test
    public void solveFillsSinglesOnly() {
        // Each of these blanks has a single candidate; solved cells come back flagged N, hence the
        // swap to L. An empty board has no single.
        core.deserialize(solvedBoard(0, 10, 20, 40, 80));
        assertTrue(core.solve());
        assertEquals(solvedBoard(), core.serialize().replace('N', 'L'));
        core.wipeBoard(false);
        assertFalse(core.solve());
    }

    @Test
    public void deserializeRefusesShortOrNonDigitData() {
        assertFalse(core.deserialize(solvedBoard().substring(2)));
        assertFalse(core.deserialize("x" + solvedBoard().substring(1)));
    }

    @Test
    public void newGameClampsTheLevel() {
        // 0 yields the easy count of 41 givens and 4 the hardest, 26.
        core.newGame(0);
        assertEquals(41, givens(core.serialize()));
        core.newGame(4);
        assertEquals(26, givens(core.serialize()));
    }
}
