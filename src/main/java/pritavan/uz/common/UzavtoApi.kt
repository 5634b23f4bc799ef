package pritavan.uz.common

/**
 * The app's requests all go through TestApi; nothing is called on this one.
 */
interface UzavtoApi
