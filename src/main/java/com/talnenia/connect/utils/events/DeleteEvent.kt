package com.talnenia.connect.utils.events

/** Asks AdminEventsActivity to delete the event with this id. */
class DeleteEvent(val id: String)
