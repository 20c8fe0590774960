/*
 * Mutable data holder grouping six string fields that describe a user.
 */
package Rooms

data class TempUserVO (
    var name:String,
    var GLOBALVAL:String,
    var logtime:String,
    var err_code:String,
    var user_n:String,
    var user_id:String
)
