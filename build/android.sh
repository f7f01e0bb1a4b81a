# Unpacks the aar libraries and makes R and the resource package with Debian's aapt (run by Maven in generate-sources).
set -e
t=target; fw=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aar/x; mkdir -p $t/aar/x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(); pkgs=()
for kind in main test; do
	out=$t/classes; [ $kind = test ] && out=$t/test-classes
	for a in $t/aar/$kind/*.aar; do
		d=$t/aar/x/$(basename $a .aar); unzip -qo $a -d $d
		unzip -qo $d/classes.jar -d $out
		if [ -n "$(ls -A $d/res 2>/dev/null)" ]; then
			res+=(-S $d/res); pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
		fi
	done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
	-I $fw -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages $extra
p=$(pwd)
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$p/$t/resources.ap_
android_merged_manifest=$p/src/main/AndroidManifest.xml
android_merged_assets=$p/src/main/assets
android_custom_package=com.fendalio.tutv
PROPS
