/*
 * Lets a caller ask an implementing object to collapse through one no-argument method.
 */
package com.getbase.floatingactionbutton;

public interface Collapsible {
  void collapse();
}
