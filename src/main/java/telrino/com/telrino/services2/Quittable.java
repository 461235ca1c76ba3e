/*
 * Single-method interface whose quit ManagerFactory calls on each stored instance in quitAll.
 */
package telrino.com.telrino.services2;

public interface Quittable {
    void quit();
}
