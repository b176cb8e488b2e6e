import java.util.Random;

/////////////////////////////////////////////////////////////////////////////
// SudokuCore
//
// This is the actual logic and generation of the Sudoku game, there is
// no support for drawing or user input here, this just manages the board
//
//////////////////////////////////////////////////////////////////////////////
public class SudokuCore 
{
    /**
     * One square of the board; currentValue 0 means empty and 1-9 is a digit; generate() sets
     * locked on the givens.
     */
    public class Cell {
        public int currentValue = 0;        // current value of cell (1-9 = number, 0 = empty)
        public boolean locked = false;      // true of this board has to be considered fixed/readonly
        public boolean error = false;       // true if this cell has an error based on rule checking
    }

    /**
     * Cells are created lazily by cell(), so the array may hold nulls and every access has to go
     * through cell().
     */
    private Cell board[][] = new Cell[9][9];
    private Random rnd;

    /**
     * Any code that changes a cell directly must clear isSolvedCached, or isSolved() keeps
     * returning its old answer.
     */
    private boolean isSolvedCached = false;     // isSolved() caches it's value..
    private boolean isSolvedCache = false;      // so the check is only redone when something changes..

    public SudokuCore() {
        rnd = new Random();
    }

    /**
     * Two chars per cell in row-major order (y outer): the digit, then L, E or N, so 162 chars in
     * all; L wins when a cell is both locked and in error.
     */
    public String serialize() {
        String s = new String();

        for(int y=0; y<9; ++y)
            for(int x=0; x<9; ++x) {
                Cell c=cell(x, y);
                s += Integer.toString(c.currentValue);
                if(c.locked == true) s += "L";
                else if(c.error == true) s += "E";
                else s += "N";
            }
        return s;
    }

    public boolean deserialize(String s) {
        // Anything past the first 162 chars is ignored.
        if(s.length() < 81*2) return false;

        char[] arr = s.toCharArray();

        for(int y=0; y<9; ++y)
            for(int x=0; x<9; ++x) {
                Cell c=cell(x, y);
                // Cell (x,y) starts at char (x+y*9)*2; e.g. x=2, y=1 reads the digit at 22 and the
                // flag at 23.
                if(Character.isDigit(arr[(x+y*9)*2]) == false) return false;
                c.currentValue = arr[(x + y*9)*2] - '0';
                // Flags are only ever set here; an N leaves the cell's existing locked and error
                // flags as they were.
                switch(arr[(x + y*9)*2+1]) {
                    case 'L': c.locked=true; break;
                    case 'E': c.error=true; break;
                    // otherwise default setting.. so no change..
                }
            }
        // Values were written directly, so the isSolved() cache has to be invalidated.
        isSolvedCached=false;

        return true;
    }

    ////////////////////////////////////////////////////////////////

    public Cell cell(int x, int y)
    {
        // Creates the cell on first access, so callers never receive null.
        Cell r = board[x][y];
        if(r==null) {
            board[x][y] = new Cell();
            r = board[x][y];
        }
        return r;
    }

    public boolean isValidChoice(int x, int y, int number) 
    // returns true if the 'number' is a potential candidate for the position x,y according to the rules
    {
        if(number == 0) return true;    // empty board value is always valid.
        // bx, by is the top-left corner of the 3x3 box; e.g. x=7 gives bx=6.
        int bx=(x/3)*3;
        int by=(y/3)*3;
        for(int i=0; i<9; ++i) {
            // The y != i and x != i tests skip the cell itself, so its own value never counts as a
            // conflict.
            if(y != i && number == cell(x, i).currentValue) return false;
            if(x != i && number == cell(i, y).currentValue) return false;
            int z1, z2;
            // i walks the box as (bx+i/3, by+i%3); cells sharing the row or column are skipped
            // there because those lines already checked them.
            z1 = bx + i/3;
            z2 = by + i%3;
            if(x != z1 && y != z2 && number == cell(z1, z2).currentValue) return false;
        }
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // SOLVING THE SUDOKU GAME
    ////////////////////////////
    public boolean isSolved()
    // returns true if all of the board is filled in without errors
    // MAJOR NOTE: this function caches it's return, so SetCell needs to be used!
    {
        if(isSolvedCached) return isSolvedCache;

        // The cache is marked valid before scanning, so every early return below also leaves a
        // cached false.
        isSolvedCache = false;
        isSolvedCached=true;
        for(int y=0; y<9; ++y)
            for(int x=0; x<9; ++x) {
                if(cell(x,y).error == true) return false;
                if(cell(x,y).currentValue == 0) return false;
            }
        isSolvedCache=true;
        return true;
    }

    /**
     * Locked cells are refused with false. Every unlocked cell's error flag is recomputed, since
     * one change can create or clear conflicts anywhere.
     */
    public boolean setCell(int x, int y, int value)
    // make a choice (which shows at the same time if the new value raises errors or not)
    // you should generally always go through this function, and not directly access a cell's
    // currentValue. Remember that it is possible that you break the isSolved() cache
    // when used. isSolved() remembers it's value between calls, so SetCell needs
    // to be used for changes.
    {
        Cell c=cell(x, y);
        if(c.locked == true) return false;
        c.currentValue = value;
        for(int j=0; j<9; ++j)
            for(int i=0; i<9; ++i) {
                Cell c2=cell(i, j);
                if(c2.locked == false)
                    c2.error = !isValidChoice(i, j, c2.currentValue);
            }

        // IMPORTANT NOTE
        // only the 'unlocked' cells get their error flag updated, so dont rely
        // on the locked stuff being correct, that is a typical use that is wrong.
        // this checking can tell you if the whole sudoku is filled in correct
        // or not, but not profide any cheat protection in any way

        isSolvedCached=false;
        return true;
    }
    
    //////////////////////////////////////////////////////////////////////////
    //
    // SOLVING THE GAME BY SEARCHING FOR MOVES, AND CHOOSING THE ONE LEFT!
    //////////////////////////////////////////////////////////////////////////

    public void wipeBoard(boolean fLeaveFilled)
    // reset the board with no values
    {
        for(int y=0; y<9; ++y)
            for(int x=0; x<9; ++x) {
                // With fLeaveFilled set, locked cells (the givens) are kept and all other values
                // are cleared, including those filled in by solve().
                if(!fLeaveFilled || cell(x,y).locked==false) {
                    cell(x,y).currentValue = 0;
                    cell(x,y).error=false;
                    cell(x,y).locked=false;
                }
            }
        isSolvedCached=false;
    }

    /**
     * Also returns 0 when no digit fits at all, because last stays 0.
     */
    public int getChoice(int x, int y)
    // gets the ONE choice for the cell, if more than one exists, 0 is returned
    {
        boolean[] potential=new boolean[]{true,true,true,true,true,true,true,true,true};

        int bx=(x/3)*3;
        int by=(y/3)*3;
        for(int i=0; i<9; ++i) {
            // Cell values are used as indexes minus one, so they must be in 0..9.
            if(y != i && cell(x, i).currentValue != 0) potential[cell(x, i).currentValue-1]=false;
            if(x != i && cell(i, y).currentValue != 0) potential[cell(i, y).currentValue-1]=false;
            int z1, z2;
            z1 = bx + i/3;
            z2 = by + i%3;
            if(x != z1 && y != z2 && cell(z1, z2).currentValue != 0) potential[cell(z1, z2).currentValue-1]=false;
        }

        int last=0;
        for(int i=0; i<9; ++i)
            if(potential[i]==true) {
                if(last!=0) return 0;   // nu definitive position, so return empty
                last=i+1;
            }

        return last;
    }

    /**
     * Fills cells in place without setCell(); after a false result the board holds partial
     * fill-ins, which wipeBoard(true) clears. Cells filled earlier in a sweep already narrow later
     * cells in the same sweep.
     */
    public boolean solve()
    // Now that we have a way of searching for possible candidates per cell
    // this is the function that tries to solve the puzzle according to this!
    // it returns true if the sudoku board can be filled in with this technique (only those moves)!
    // Solve has NO SEARCH AT ALL, and is just checks which numbers can go there,
    // and gives a confirm: solved or not!
    {
        boolean fAllFilled;
        boolean fModifiedOne;

        do {
            fAllFilled = true;
            fModifiedOne = false;

            for(int y=0; y<9; ++y)
                for(int x=0; x<9; ++x) {
                    Cell c=cell(x, y);
                    if(c.currentValue == 0) {
                        c.currentValue = getChoice(x, y);
                        if(c.currentValue == 0) fAllFilled=false;   // this cell has no definitive value (yet)
                        else fModifiedOne = true;
                    }
                }

            // keep going as long as cells are missing but progress is still being made
        } while(!fAllFilled && fModifiedOne);

        return fAllFilled;
    }


    ////////////////////////////////////////////////////////////////////////
    // Generating a New Game
    ////////////////////////////////////////////////////////////////////////

    private boolean generate(int cnt)
    // given an empty board, this function generates a filled board
    // by trying the numbers per cell and backtracking when a cell cannot be filled
    {
        // cnt is the row-major cell index; 81 means every cell has been filled. E.g. cnt=20 gives
        // x=2, y=2.
        if(cnt>=81) return true;
        int x = cnt%9;
        int y = cnt/9;

        int rndNum = rnd.nextInt();
        for(int i=0; i<9; i++) {
            // Starts at a random digit; Math.abs folds Java's negative remainders into 0..8 before
            // adding 1.
            int z=Math.abs((rndNum+i)%9)+1;
            if(isValidChoice(x, y, z)) {
                cell(x,y).currentValue=z;
                if(generate(cnt+1)==true) {
                    // Locking happens only as the successful recursion unwinds, so a completed
                    // board ends with every cell locked.
                    cell(x,y).locked=true;  // this is where the lock (readonly) board marked is set for good! (its the final solution then)
                    return true;
                }
                // Cleared so that isValidChoice() for later attempts does not see the abandoned
                // digit.
                cell(x,y).currentValue=0; // go back in time and try again the next number
            }
        }
        return false;   // the previous call can now go to the next number
    }

    /**
     * Each level unlocks and clears one more given, keeping it only if solve() can still complete
     * the board. A false result leaves the caller to restore the cell.
     */
    private boolean removeNumbers(int levels)
    // this function removes the numbers (the locked numbers are taken into account here)
    // a basic speed up here is to locate a maximum of 10 removal locations per level
    // this is why you cant go down like 80 levels!
    {
        if(levels<=0) return true;
        int rndOffset = rnd.nextInt();
        int maxRemovesPerLevel=10;
        for(int i=0; i<81 && maxRemovesPerLevel>0; ++i) {
            // x and y are the two base-9 digits of the index mod 81, so 81 consecutive
            // non-negative indexes visit every cell once, starting at a random cell.
            Cell c=cell(Math.abs(i+rndOffset)%9, Math.abs(i+rndOffset)/9%9);
            if(c.locked == true) {
                // This counts attempts, not successful removals.
                --maxRemovesPerLevel;
                int oldVal=c.currentValue;
                c.currentValue = 0;
                c.locked=false;
                // Starts solve() from the givens only, discarding fill-ins from earlier attempts.
                wipeBoard(true);        // also allow previous attempted wipe locations to be recycled!
                if(solve()==true && removeNumbers(levels-1)==true) return true;
                // not a valid solving sudoku in this recursion level, so back one
                c.currentValue = oldVal;
                c.locked=true;
            }
        }
        return false;
    }

    public void newGame(int level)
    // creates a new Sudoku game, level is 1 (easy) to 3 (hard)
    {
        //            easy, average, hard.. 
        int levels[]= { +40     ,50    ,55 };

        // Clamped so level-1 stays a valid index into levels.
        if(level>3) level=3;
        if(level<1) level=1;
        wipeBoard(false); // om zeker te zijn
        generate(0);
        // With 40/50/55 removals, easy leaves 41 givens and hard leaves 26. On success only the
        // solver's fill-ins are cleared; on failure the board is emptied.
        wipeBoard(removeNumbers(levels[level-1]));
    }
};
