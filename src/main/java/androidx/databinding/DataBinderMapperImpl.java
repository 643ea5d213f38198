/*
 * The constructor adds the app module's generated mapper once, and MergedDataBinderMapper then
 * looks up bindings across all the mappers it holds.
 */
package androidx.databinding;

/**
 * The mapper that {@link DataBindingUtil} creates by this name: the per-app class data binding
 * generates, merging the app's own mapper (the medication edit layout) and its dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.evvinex.caredroid.careapp.DataBinderMapperImpl());
    }
}
