/*
 * Stand-in for GalleryFinal (cn.finalteam.galleryfinal.model) PhotoInfo, written from this app's
 * callers: one picked photo, as a file path.
 */
package cn.finalteam.galleryfinal.model

class PhotoInfo(val photoPath: String)
