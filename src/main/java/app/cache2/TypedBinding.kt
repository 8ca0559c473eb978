package app.cache2

import bo.g_2

class TypedBinding<T: Any> : g_2
