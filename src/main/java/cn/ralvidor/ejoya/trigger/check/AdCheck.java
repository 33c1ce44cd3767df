/*
 * Combines checkers with a logical AND. canLoad and canShow each return false at the first checker
 * that refuses and true otherwise, so an AdCheck with no checkers allows everything. Checkers are
 * asked in the order they were added and are kept in a plain ArrayList.
 */
package cn.ralvidor.ejoya.trigger.check;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad may be loaded, or shown, only when every checker agrees.
 */
public class AdCheck {

    public interface Checker {
        boolean canLoad();

        boolean canShow();
    }

    private final List<Checker> mCheckers = new ArrayList<>();

    public void addChecker(Checker checker) {
        mCheckers.add(checker);
    }

    public boolean canLoad() {
        for (Checker checker : mCheckers) {
            if (!checker.canLoad()) {
                return false;
            }
        }
        return true;
    }

    public boolean canShow() {
        for (Checker checker : mCheckers) {
            if (!checker.canShow()) {
                return false;
            }
        }
        return true;
    }
}
