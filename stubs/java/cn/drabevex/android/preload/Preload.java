// Stand-in for the preload SDK's cn.drabevex.android.preload.Preload: the entity type of a preload
// answer. The app names the type but reads no field of it, so it is empty.
package cn.drabevex.android.preload;

public class Preload {
}
