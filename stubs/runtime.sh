#!/bin/bash
# Makes the runtime image OUT/jre from the JDK at JDK_HOME, unless it is already there, and builds
# the native stand-in stubs/native/deploy.c into its lib/libdeploy.dylib.
# Usage: stubs/runtime.sh JDK_HOME OUT
set -euo pipefail
jdk="$1"
jre="$2/jre"
if [ ! -x "$jre/bin/java" ]; then
    "$jdk/bin/jlink" --add-modules java.se,jdk.compiler --output "$jre"
fi
gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$jre/lib/libdeploy.dylib" "$(dirname "$0")/native/deploy.c"
