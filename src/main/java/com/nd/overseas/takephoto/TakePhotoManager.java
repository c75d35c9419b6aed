package com.nd.overseas.takephoto;

public class TakePhotoManager {
}
