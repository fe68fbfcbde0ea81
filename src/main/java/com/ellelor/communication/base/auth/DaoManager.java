/*
 * Stores and looks up license records, the device models each license allows, and the devices that
 * have connected, through the DataSupport ORM. Every method is static synchronized on the class,
 * so calls from the background threads and the caller's thread run one at a time. Lookups swallow
 * exceptions and return null both for "no rows" and for a failure. Writers print the stack trace
 * and return. Device and UploadDevice rows point to their license through the licensemodel_id
 * column, which holds the saved license's id.
 */
package com.ellelor.communication.base.auth;

import com.ellelor.communication.base.auth.model.Device;
import com.ellelor.communication.base.auth.model.LicenseModel;
import com.ellelor.communication.base.auth.model.UploadDevice;
import com.ellelor.communication.base.statistical.litepal.crud.DataSupport;

import java.util.List;

public class DaoManager {
    // insert
    static synchronized void insertLicense(LicenseModel license) {
        try {
            // Builds a fresh unsaved model from the argument's fields. The argument's own id and
            // device list object are not reused; only the devices inside the list are attached.
            LicenseModel model = new LicenseModel();
            model.setLicenseId(license.getLicenseId());
            model.setLicenseType(license.getLicenseType());
            model.setBundleIdOrPackageName(license.getBundleIdOrPackageName());
            model.setAppSecret(license.getAppSecret());
            model.setPlatform(license.getPlatform());
            model.setExpireTime(license.getExpireTime());
            model.setEnableUploadData(license.isEnableUploadData());
            model.setEnableUploadLog(license.isEnableUploadLog());
            model.setScheme(license.getScheme());
            model.setCodeType(license.getCodeType());
            // Each device is linked to the new model and saved before the model itself. An empty
            // list stores a license with no devices. A null list throws before anything is saved,
            // and the catch leaves the database unchanged.
            for (int i = 0; i < license.getDevices().size(); i++) {
                Device device = license.getDevices().get(i);
                device.setLicenseModel(model);
                device.save();
                model.getDevices().add(device);
            }
            model.save();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // query
    static synchronized LicenseModel queryLicenseModel(String licenseId) {
        try {
            List<LicenseModel> licenseModels = DataSupport
                    .where("licenseId = ?", licenseId)
                    .find(LicenseModel.class);
            // Returns null rather than an empty result. If several rows share the id, only the
            // first one found is returned.
            if (licenseModels == null || licenseModels.size() == 0) {
                return null;
            }
            return licenseModels.get(0);
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Matches on the stored bundle or package name. sdkAuthWithAppId passes its appId here.
     */
    public static synchronized LicenseModel queryLicenseModelByAppId(String appId) {
        try {
            List<LicenseModel> licenseModels = DataSupport
                    .where("bundleIdOrPackageName = ?", appId)
                    .find(LicenseModel.class);
            if (licenseModels == null || licenseModels.size() == 0) {
                return null;
            }
            return licenseModels.get(0);
        } catch (Exception exception) {
            return null;
        }
    }

    static synchronized List<Device> queryDevices(int licenseModelId) {
        try {
            List<Device> devices = DataSupport
                    .where("licensemodel_id = ?", String.valueOf(licenseModelId))
                    .find(Device.class);
            // Callers must check for null: an empty match gives null, not an empty list.
            if (devices == null || devices.size() == 0) {
                return null;
            }
            return devices;
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Each connected device is identified by the triple of license id, model and MAC.
     */
    static synchronized UploadDevice queryUploadDevice(int licenseModelId, String model, String mac) {
        try {
            List<UploadDevice> devices = DataSupport
                    .where("licensemodel_id = ? and model = ? and mac = ?",
                            String.valueOf(licenseModelId), model, mac)
                    .find(UploadDevice.class);
            if (devices == null || devices.size() == 0) {
                return null;
            }
            return devices.get(0);
        } catch (Exception exception) {
            return null;
        }
    }

    static synchronized List<UploadDevice> queryUploadDevices(int licenseModelId) {
        try {
            List<UploadDevice> devices = DataSupport
                    .where("licensemodel_id = ?", String.valueOf(licenseModelId))
                    .find(UploadDevice.class);
            if (devices == null || devices.size() == 0) {
                return null;
            }
            return devices;
        } catch (Exception exception) {
            return null;
        }
    }

    // update
    static synchronized void UpdateUsedNum(int licenseModelId, String model, int usedNum) {
        try {
            // Only the used count is set on this blank Device. updateAll writes it to every row
            // matching both the license id and the model.
            Device device = new Device();
            device.setDeviceUsedNumber(usedNum);
            device.updateAll("licensemodel_id = ? and model = ?",
                    String.valueOf(licenseModelId), model);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    static synchronized void UpdateLicense(LicenseModel license) {
        try {
            // get(0) throws when no license has this id. The catch then leaves the stored data
            // untouched.
            LicenseModel model = DataSupport.where("licenseId = ?", license.getLicenseId())
                    .find(LicenseModel.class).get(0);
            // Existing device rows are deleted before the new list is saved, so the stored set is
            // replaced rather than merged. The platform and licenseId are not copied from the
            // argument.
            DataSupport.deleteAll(Device.class, "licensemodel_id = ?", String.valueOf(model.getId()));
            model.setLicenseType(license.getLicenseType());
            model.setBundleIdOrPackageName(license.getBundleIdOrPackageName());
            model.setAppSecret(license.getAppSecret());
            model.setExpireTime(license.getExpireTime());
            model.setEnableUploadData(license.isEnableUploadData());
            model.setEnableUploadLog(license.isEnableUploadLog());
            model.setScheme(license.getScheme());
            model.setCodeType(license.getCodeType());
            for (int i = 0; i < license.getDevices().size(); i++) {
                Device device = license.getDevices().get(i);
                device.setLicenseModel(model);
                device.save();
                model.getDevices().add(device);
            }
            // Writes the changed fields back to the row with the looked-up id.
            model.update(model.getId());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // insert
    static synchronized void insertConnectedDevice(int licenseModelId, String model, String mac) {
        try {
            List<UploadDevice> devices = DataSupport
                    .where("licensemodel_id = ? and model = ? and mac = ?",
                            String.valueOf(licenseModelId), model, mac)
                    .find(UploadDevice.class);
            // Inserts only when the triple is not already stored, so reconnecting the same MAC for
            // the same model adds no second row.
            if (devices == null || devices.size() == 0) {
                UploadDevice device = new UploadDevice();
                device.setModel(model);
                device.setMac(mac);
                device.setLicenseModel(DataSupport.find(LicenseModel.class, licenseModelId));
                device.save();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
