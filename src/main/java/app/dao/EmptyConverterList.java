/*
 * Implements StubDao with no queries and reports that no converters need providing.
 */
package app.dao;

import java.util.Collections;
import java.util.List;

public final class EmptyConverterList implements StubDao {

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
