/*
 * Runs the whole jSudoku MIDlet in MicroEmulator's headless host, one test per feature. start
 * launches it; screen and game poll the display, and command, press and keyPressed act as the
 * phone's menu and keys would. Results are read from the canvas's serialize string: a leading
 * letter, the elapsed clock, a colon, then the board in SudokuCoreTest's two-characters-per-cell
 * form. restart and forgetTheGame work through the jsudoku record store that pausing writes.
 */
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.DisplayableUI;

import static org.junit.Assert.*;

/**
 * One test a job: the MIDlet runs in MicroEmulator's headless host, which calls it as a phone does.
 */
public class jSudokuTest {
    static {
        // Lets the emulator run without a screen, and points user.home at a fresh temporary
        // directory so anything kept under the home directory stays out of the real one.
        System.setProperty("java.awt.headless", "true");
        try {
            System.setProperty("user.home", Files.createTempDirectory("jsudoku").toString());
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    private jSudoku midlet;

    private void start(String... options) throws Exception {
        // The system class loader flag comes first, so the cast below to jSudoku matches the
        // test's own class; the MIDlet's class name comes last, after the caller's options.
        String[] args = new String[options.length + 2];
        args[0] = "--usesystemclassloader";
        System.arraycopy(options, 0, args, 1, options.length);
        args[args.length - 1] = "jSudoku";
        Headless.main(args);
        midlet = (jSudoku) MIDletBridge.getCurrentMIDlet();
    }

    /** The screen that the MIDlet shows, once it is of the given type. */
    private <T> T screen(Class<T> type) throws InterruptedException {
        // Polls every 50 ms for up to 100 tries, about five seconds.
        for (int i = 0; i < 100; i++) {
            Displayable current = Display.getDisplay(midlet).getCurrent();
            if (type.isInstance(current)) return type.cast(current);
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getName() + " shown");
    }

    private jSudokuGameCanvas game() throws InterruptedException {
        return screen(jSudokuGameCanvas.class);
    }

    /** Sends the command with this label, once the screen shows it, as the phone does. */
    private void command(String label) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            DisplayableUI screen = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrentUI();
            // With no UI yet, an empty Vector is iterated and the loop waits again.
            for (Object ui : screen == null ? new Vector() : screen.getCommandsUI()) {
                Command command = ((CommandUI) ui).getCommand();
                if (command.getLabel().equals(label)) {
                    midlet.commandAction(command, Display.getDisplay(midlet).getCurrent());
                    return;
                }
            }
            Thread.sleep(50);
        }
        fail("no command " + label);
    }

    /** Pauses the game and forgets its save, so that the next test starts a new one. */
    @After
    public void forgetTheGame() throws Exception {
        // Deleting the store after the pause means the next test's start finds no save and begins
        // a new game.
        midlet.pauseApp();
        RecordStore.deleteRecordStore("jsudoku");
    }

    private void press(jSudokuGameCanvas game, int... gameActions) {
        for (int action : gameActions) game.keyPressed(game.getKeyCode(action));
    }

    /** Pauses the game and starts it again, from the given save where there is one, as the phone does. */
    private jSudokuGameCanvas restart(String save) throws Exception {
        Displayable paused = game();
        midlet.pauseApp();
        if (save != null) {
            // Opening with false needs the store the pause just wrote; record 1 gets the text, one
            // byte per character, as these saves are ASCII.
            RecordStore store = RecordStore.openRecordStore("jsudoku", false);
            store.setRecord(1, save.getBytes(), 0, save.length());
            store.closeRecordStore();
        }
        midlet.startApp();
        // startApp shows a new canvas, so waiting until it differs from the paused one means the
        // resumed game is up.
        for (int i = 0; i < 100 && game() == paused; i++) Thread.sleep(50);
        return game();
    }

    private static long elapsed(String state) {
        return Long.parseLong(state.substring(1, state.indexOf(':')));
    }

    private static String board(String state) {
        return state.substring(state.indexOf(':') + 1);
    }

    /** Fills the board with '#' hints, one at a time. */
    private static void solve(jSudokuGameCanvas game) {
        // The regex matches while any cell's digit, at an even offset, is 0.
        for (int i = 0; i < 81 && board(game.serialize()).matches("(..)*0.*"); i++) game.keyPressed('#');
    }

    @Test
    public void startShowsANewEasyPuzzleWithItsCommands() throws Exception {
        start();
        String board = board(game().serialize());
        assertEquals(41, SudokuCoreTest.givens(board));
        assertTrue(board.replaceAll("[1-9]L", "").matches("(0N){40}"));
        Set<String> labels = new TreeSet<String>();
        for (Object ui : MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrentUI().getCommandsUI())
            labels.add(((CommandUI) ui).getCommand().getLabel());
        assertEquals("[Exit, New, Options]", labels.toString());
    }

    @Test
    public void newStartsAPuzzleAtTheLevelWithTheClockAtZero() throws Exception {
        start();
        // Over a second is on the clock before New, so an elapsed value under 1000 afterwards
        // shows New reset it; New reads the level field set directly.
        solve(game());
        Thread.sleep(1500);
        midlet.level = 2;
        command("New");
        Thread.sleep(300);
        assertEquals(31, SudokuCoreTest.givens(board(game().serialize())));
        assertTrue(elapsed(game().serialize()) < 1000);
        midlet.level = 3;
        command("New");
        assertEquals(26, SudokuCoreTest.givens(board(game().serialize())));
    }

    @Test
    public void arrowsMoveTheCursorAndWrap() throws Exception {
        start();
        // On this all-empty board each typed digit marks where the cursor was: from cell 0, LEFT
        // wraps to cell 8 (characters 16 and 17), UP to cell 80 (160), RIGHT to cell 72 (144),
        // then DOWN and RIGHT reach cell 1 (2).
        jSudokuGameCanvas game = restart("S41T0:" + SudokuCoreTest.solvedBoard().replaceAll(".L", "0N"));
        press(game, Canvas.LEFT);
        game.keyPressed('1');
        press(game, Canvas.UP);
        game.keyPressed('2');
        press(game, Canvas.RIGHT);
        game.keyPressed('3');
        press(game, Canvas.DOWN, Canvas.RIGHT);
        game.keyPressed('4');
        String board = board(game.serialize());
        assertEquals("1N", board.substring(16, 18));
        assertEquals("2N", board.substring(160, 162));
        assertEquals("3N", board.substring(144, 146));
        assertEquals("4N", board.substring(2, 4));
    }

    @Test
    public void digitsGoIntoFreeCellsAndClashesShowRed() throws Exception {
        start();
        // The cursor starts on cell 0, a given 1, so the first 9 is ignored; 9 in cell 1 clashes
        // with the 9 already in row 0 and is flagged E; 3 fits cell 2; 0 then empties cell 1.
        jSudokuGameCanvas game = restart("S41T0:" + SudokuCoreTest.solvedBoard(1, 2));
        game.keyPressed('9');
        press(game, Canvas.RIGHT);
        game.keyPressed('9');
        press(game, Canvas.RIGHT);
        game.keyPressed('3');
        assertEquals("1L9E3N", board(game.serialize()).substring(0, 6));
        press(game, Canvas.LEFT);
        game.keyPressed('0');
        assertEquals("1L0N3N", board(game.serialize()).substring(0, 6));
    }

    @Test
    public void starShowsTheHintAndHashFillsItIn() throws Exception {
        start();
        // '*' changes no cell, yet the 4 typed next lands in blank cell 3; '#' then fills blank
        // cell 41, row 4 column 5, with its only candidate, 1.
        String board = SudokuCoreTest.solvedBoard(3, 41);
        jSudokuGameCanvas game = restart("S41T0:" + board);
        game.keyPressed('*');
        assertEquals(board, board(game.serialize()));
        game.keyPressed('4');
        game.keyPressed('#');
        assertEquals(board.substring(0, 6) + "4N" + board.substring(8, 82) + "1N" + board.substring(84),
                board(game.serialize()));
    }

    @Test
    public void theLastCorrectDigitSolvesTheBoardAndStopsTheClock() throws Exception {
        start();
        jSudokuGameCanvas game = game();
        solve(game);
        Thread.sleep(300);
        String solved = game.serialize();
        assertFalse(board(solved).matches("(..)*0.*") || board(solved).contains("E"));
        // An unchanged state 1.5 s later, clock included, shows that solving stopped the clock.
        Thread.sleep(1500);
        assertEquals(solved, game.serialize());
    }

    @Test
    public void theClockTicksWhileTheGameShows() throws Exception {
        start();
        long before = elapsed(game().serialize());
        Thread.sleep(3000);
        assertTrue(elapsed(game().serialize()) - before >= 1000);
    }

    @Test
    public void okTakesANewLevelOrOnlyTheTimer() throws Exception {
        start();
        command("Options");
        jSudokuOptions options = screen(jSudokuOptions.class);
        // RIGHT raises the level to 2, and Ok starts a new game with 31 givens.
        options.keyPressed(options.getKeyCode(Canvas.RIGHT));
        command("Ok");
        String medium = game().serialize();
        assertEquals(2, midlet.level);
        assertEquals(31, SudokuCoreTest.givens(board(medium)));
        command("Options");
        options = screen(jSudokuOptions.class);
        // DOWN then LEFT change only the next option, so the level stays 2 and Ok keeps the board.
        options.keyPressed(options.getKeyCode(Canvas.DOWN));
        options.keyPressed(options.getKeyCode(Canvas.LEFT));
        command("Ok");
        String state = game().serialize();
        assertTrue(state.startsWith("F"));
        assertEquals(board(medium), board(state));
    }

    @Test
    public void pauseSavesTheGameAndStartResumesIt() throws Exception {
        start();
        jSudokuGameCanvas game = game();
        game.keyPressed('#');
        String hinted = board(game.serialize());
        // The lazy pairs stop at the first digit flagged N, which in a fresh game is the hinted
        // cell, so the prefix length is its offset.
        int hint = hinted.replaceFirst("^((..)*?)[1-9]N.*", "$1").length();
        // Types the next digit round, 9 going to 1; any digit but the hint's sole candidate
        // clashes, so the cell turns E.
        game.keyPressed('0' + (hinted.charAt(hint) - '0') % 9 + 1);
        Thread.sleep(1200);
        String paused = game.serialize();
        assertEquals('E', board(paused).charAt(hint + 1));
        String resumed = restart(null).serialize();
        // Letter and board survive the pause; the clock may not go back and gains under 3000
        // across the restart.
        assertEquals(paused.substring(0, 1) + board(paused), resumed.substring(0, 1) + board(resumed));
        assertTrue(elapsed(resumed) >= elapsed(paused) && elapsed(resumed) < elapsed(paused) + 3000);
    }

    @Test
    public void exitSavesTheGameForTheNextStart() throws Exception {
        // File-backed record stores outlast Exit, so the second start must restore both level 3
        // and the board.
        start("--rms", "file");
        midlet.level = 3;
        command("New");
        String board = board(game().serialize());
        command("Exit");
        start("--rms", "file");
        assertEquals(3, midlet.level);
        assertEquals(board, board(game().serialize()));
    }
}
