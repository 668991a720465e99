attribute vec4 aPosition;
uniform mat4 uMVPMatrix;
void main() {
    gl_Position = uMVPMatrix * aPosition;
    gl_PointSize = 4.0;
}
