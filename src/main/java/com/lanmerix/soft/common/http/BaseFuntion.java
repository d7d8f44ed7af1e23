/*
 * Used as a flatMap step: an error result becomes an error stream whose message is
 * results.toString(); otherwise each element of results is emitted in order, so [a, b] emits a,
 * then b, then completes.
 */
package com.lanmerix.soft.common.http;

import com.lanmerix.soft.common.model.CategoryResult;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * 将 CategoryResult 转换为结果流，出错时发出错误
 */
public class BaseFuntion<T> implements Function<CategoryResult<T>, Observable<T>> {

    @Override
    public Observable<T> apply(CategoryResult<T> tHttpResult) throws Exception {
        if (tHttpResult.error) {
            return Observable.error(new Throwable(tHttpResult.results.toString()));
        } else {
            return Observable.fromIterable(tHttpResult.results);
        }
    }
}
