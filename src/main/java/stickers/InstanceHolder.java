/*
 * Exposes one shared, stateless instance created when the class is initialised.
 */
package stickers;

public class InstanceHolder {

    public static final InstanceHolder instance = new InstanceHolder();

}
