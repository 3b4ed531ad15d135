/*
 * Declares one callback that receives an enumeration of items and the index of the current one.
 */
package unnamed;

import java.util.Enumeration;

public interface ItemsView {
    public void showItems(Enumeration list, int currentIndex);
}
