// Stand-in for the recording-server SDK (the maker's native library): a type that only fields name.
package com.ralleto.sdk;

public class NpScheduleLog {
}
