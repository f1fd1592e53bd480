/*
 * Serves an observable's result from a disk cache kept in Hawk under one key, and falls back to
 * the source when the cache has no fresh entry, storing each source value it reads. Entries are
 * Java-serialized CacheEntry objects, so the value type must be serializable for the write to
 * succeed.
 */
package cn.lanvavik.adatafintech.data.service

import com.orhanobut.hawk.Hawk
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import rx.Observable
import rx.schedulers.Schedulers

class CacheTransformer<T>(val key: String) : Observable.Transformer<T, T> {

    override fun call(source: Observable<T>): Observable<T> {
        // Concat subscribes to the source only if the cached emission fails the first filter, so
        // an entry younger than twelve hours skips the source; otherwise the first value from the
        // source is used.
        return Observable.concat(
                // 尝试从硬盘获取缓存
                Observable.create<CacheEntry<T>?> { subscriber ->
                    var cacheEntry: CacheEntry<T>? = null
                    try {
                        (Hawk.get<ByteArray>(key, null))?.let {
                            val objectInputStream = ObjectInputStream(ByteArrayInputStream(it))
                            cacheEntry = objectInputStream.readObject() as CacheEntry<T>
                            objectInputStream.close()
                        }
                    } catch (ignored: Throwable) {
                    }

                    // Emits null for a missing or unreadable entry, so the filter below rejects it
                    // and concat moves on to the source.
                    subscriber.onNext(cacheEntry)
                    subscriber.onCompleted()
                },
                // 从源获取并写入缓存
                source.map { value ->
                    CacheEntry(System.currentTimeMillis(), value).apply {
                        try {
                            val byteArrayOutputStream = ByteArrayOutputStream()
                            val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
                            objectOutputStream.writeObject(this)
                            objectOutputStream.close()
                            Hawk.put(key, byteArrayOutputStream.toByteArray())
                        } catch (ignored: Exception) {
                        }
                    }
                }
        )
                .first { it?.isAvailable == true }
                .map { it!!.value }
                .subscribeOn(Schedulers.io())!!
    }
}
