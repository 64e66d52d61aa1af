#!/usr/bin/env bash
# Android resource step of the Maven build (generate-sources): unpacks the aars, builds the raw SQLite
# databases from their SQL text, runs aapt over the app's and android-crop's resources, and writes
# Robolectric's test_config.properties. The given R.java stays the app's R; only crop's R is compiled.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aars/crop $T/classes $T/res-gen/raw $T/gen $T/gen-crop/com/soundcloud/android/crop $T/test-classes/com/android/tools
unzip -qo $T/aars/android-crop.aar -d $T/aars/crop
unzip -qo $T/aars/crop/classes.jar -d $T/classes -x 'META-INF/*'
unzip -qo -p $T/aars/monitor.aar classes.jar > $T/aars/monitor-classes.jar
for sql in src/main/sql/*.sql; do
  [ -e "$sql" ] || continue
  db=$T/res-gen/raw/$(basename "$sql" .sql)
  rm -f "$db"; sqlite3 "$db" < "$sql"
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res -S $T/res-gen -S $T/aars/crop/res \
  --auto-add-overlay --extra-packages com.soundcloud.android.crop -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/xueba.ap_ -J $T/gen
cp $T/gen/com/soundcloud/android/crop/R.java $T/gen-crop/com/soundcloud/android/crop/R.java
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/xueba.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=cn.syrelia.xueba
PROPS
