package androidx.databinding;

/**
 * The app's root mapper, which DataBindingUtil creates by this name. It merges the app module's
 * mapper and, through its dependencies, the mappers of the libraries.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.obvetec.school.DataBinderMapperImpl());
  }
}
